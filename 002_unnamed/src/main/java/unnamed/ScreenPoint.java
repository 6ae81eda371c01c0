package unnamed;

public class ScreenPoint {

	int index;
	float scale;
	float offset;

}
