package unnamed;

class EmptyTypeA {

}
