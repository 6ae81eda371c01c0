package unnamed;

class EmptyTypeB {

}
