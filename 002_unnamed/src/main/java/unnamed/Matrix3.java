/*
 * Plain holder for a three-by-three matrix of doubles, one field per cell.
 */
package unnamed;

class Matrix3 {
	double m00;
	double m01;
	double m02;
	double m10;
	double m11;
	double m12;
	double m20;
	double m21;
	double m22;
}
