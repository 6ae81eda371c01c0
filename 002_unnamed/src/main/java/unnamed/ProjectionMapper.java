package unnamed;

/**
 * Builds a perspective mapping from the source rectangle onto a trapezoid in the destination
 * rectangle, kept with its inverse.
 */
public class ProjectionMapper {
	
	/**
	 * 当前角度。
	 */
	int angle;
	
	/**
	 * 变形比例曲率。
	 */
	int tilt;
	
	/**
	 * 源矩形 (x1, y1, x2, y2)
	 */
	Bounds3 srcRect;

	/**
	 * 目的矩形 (x1, y1, x2, y2)
	 */
	Bounds3 dstRect;
	
	/**
	 * 四个点和控制杆之间的变形矩阵，从正方形转变到梯形。
	 */
	Matrix3 forwardMatrix;
	
	/**
	 * 四个点和控制杆之间的变形矩阵的逆矩阵。
	 */
	Matrix3 inverseMatrix;
	
	public ProjectionMapper() {
		this.srcRect = new Bounds3();
		this.dstRect = new Bounds3();
		this.forwardMatrix = new Matrix3();
		this.inverseMatrix = new Matrix3();
	}

	void setMapping(Bounds3 srcRect, Bounds3 dstRect, int angle, int tilt) {

		this.srcRect.minX = srcRect.minX;
		this.srcRect.minY = srcRect.minY;
		this.srcRect.maxX = srcRect.maxX;
		this.srcRect.maxY = srcRect.maxY;
		
		this.dstRect.minX = dstRect.minX;
		this.dstRect.minY = dstRect.minY;
		this.dstRect.maxX = dstRect.maxX;
		this.dstRect.maxY = dstRect.maxY;
		
		this.angle = angle;
		this.tilt = tilt;
		while (this.angle < 0) this.angle += 360;
		while (this.angle >= 360) this.angle -= 360;
		// angle was normalised into 0..359 above, e.g. -30 becomes 330.
		this.update(this.srcRect, this.dstRect);
	}
	
	/**
	 * 矩阵相乘 a * b。
	 * @param a 矩阵 a。
	 * @param b 矩阵 b。
	 * @return a * b。
	 */	
	Matrix3 multiply(Matrix3 a, Matrix3 b) {
		// Fields are named m<column><row>: a point maps as x' = m00*x + m10*y + m20, with m02 and
		// m12 as perspective terms.
		Matrix3 r = new Matrix3();
		
		r.m00 = a.m00 * b.m00 + a.m10 * b.m01 + a.m20 * b.m02;
	  	r.m10 = a.m00 * b.m10 + a.m10 * b.m11 + a.m20 * b.m12;
	  	r.m20 = a.m00 * b.m20 + a.m10 * b.m21 + a.m20 * b.m22;
	  	r.m01 = a.m01 * b.m00 + a.m11 * b.m01 + a.m21 * b.m02;
	  	r.m11 = a.m01 * b.m10 + a.m11 * b.m11 + a.m21 * b.m12;
	  	r.m21 = a.m01 * b.m20 + a.m11 * b.m21 + a.m21 * b.m22;
	  	r.m02 = a.m02 * b.m00 + a.m12 * b.m01 + a.m22 * b.m02;
	  	r.m12 = a.m02 * b.m10 + a.m12 * b.m11 + a.m22 * b.m12;
	  	r.m22 = a.m02 * b.m20 + a.m12 * b.m21 + a.m22 * b.m22;

	  	return r;
	}
	
	/**
	 * 按照偏移量平移。
	 * @param x 偏移量。
	 * @param y 偏移量。
	 * @return 矩阵。
	 */
	Matrix3 translation(int x, int y) {
		Matrix3  m = new Matrix3();
	  	m.m00 = 1.0f; m.m10 = 0.0f; m.m20 = x;
	  	m.m01 = 0.0f; m.m11 = 1.0f; m.m21 = y;
	  	m.m02 = 0.0f; m.m12 = 0.0f; m.m22 = 1.0f;
	  	return m;
	}
	
	/**
	 * 由四个点决定的偏移矩阵，在不同的坐标转化时需要转换不同的变量。
	 * @param p 四个控制点的 XY 坐标 (x1, y1, x2, y2, x3, y3, x4, y4)
	 * @return 变形矩阵。
	 */
	Matrix3 fromQuad(double[] p) {
	  	// Maps the unit square corners (0,0), (1,0), (1,1), (0,1) onto the four points in that
	  	// order.
	  	double a00,a01,a02,a10,a11,a12,a20,a21;
	  	double dx1, dx2, dx3, dy1, dy2, dy3;
	  	double det;
	  	Matrix3 recM = new Matrix3();
	
	  	/* estimate affine transformation */
	
	  	a00 = p[2] - p[0];
	  	a01 = p[3] - p[1];
	  	a02 = 0.0;
	
	  	a10 = p[4] - p[2];
	  	a11 = p[5] - p[3];
	  	a12 = 0.0;
	
	  	a20 = p[0];
	  	a21 = p[1];
	
	  	dx3 = p[0] - p[2] + p[4] - p[6];
	  	dy3 = p[1] - p[3] + p[5] - p[7];
	
	  	// Zero dx3 and dy3 mean a parallelogram, so the mapping is affine with no perspective
	  	// terms.
	  	if (dx3 == 0.0 && dy3 == 0.0) {
			recM.m00 = a00; recM.m10 = a10; recM.m20 = a20;
			recM.m01 = a01; recM.m11 = a11; recM.m21 = a21;
			recM.m02 = a02; recM.m12 = a12; recM.m22 = 1.0;
			return recM;
	  	}
	
	  	dx1 = p[2] - p[4];
	  	dx2 = p[6] - p[4];
	  	dy1 = p[3] - p[5];
	  	dy2 = p[7] - p[5];
	
	  	/* estimate projective transformation */
	
	  	det = dx1*dy2 - dx2*dy1;
	  	// Degenerate quad gives an all-zero matrix, under which applyMatrix turns every point into
	  	// (0, 0) via NaN casts.
	  	if (det == 0.0) {
	  		recM.m00 = 0.0; recM.m10 = 0.0; recM.m20 = 0.0;
			recM.m01 = 0.0; recM.m11 = 0.0; recM.m21 = 0.0;
			recM.m02 = 0.0; recM.m12 = 0.0; recM.m22 = 0.0;			
	  		return recM;
	  	}
	
		double a6 = (dx3*dy2 - dx2*dy3) / det;
		double a7 = (dx1*dy3 - dx3*dy1) / det;
		a00 += a6*p[2];
		a01 += a6*p[3];
		a10 = p[6] - p[0] + a7*p[6];
		a11 = p[7] - p[1] + a7*p[7];
	
	  	/* compose affine and projective transformations */
		recM.m00 = a00; recM.m10 = a10; recM.m20 = a20;
		recM.m01 = a01; recM.m11 = a11; recM.m21 = a21;
		recM.m02 = a6; recM.m12 = a7; recM.m22 = 1.0;
		return recM;
	}

	/**
	 * 逆矩阵。
	 * @param m 被逆矩阵。
	 * @return 逆矩阵。
	 */
	Matrix3 invert(Matrix3 m) {
		// Adjugate over determinant; a singular input yields the all-zero matrix instead of
		// throwing.
		Matrix3 mo = new Matrix3();
		double a00 = m.m11 * m.m22 - m.m12 * m.m21,
		a01 = m.m02 * m.m21 - m.m01 * m.m22,
		a02 = m.m01 * m.m12 - m.m02 * m.m11,
		det = a00*m.m00 + a01*m.m10 + a02*m.m20;
		if (det == 0.0) {
			mo.m00 = 0.0; mo.m10 = 0.0; mo.m20 = 0.0;
			mo.m01 = 0.0; mo.m11 = 0.0; mo.m21 = 0.0;
			mo.m02 = 0.0; mo.m12 = 0.0; mo.m22 = 0.0;			
	  		return mo;
	  	}
		det = 1.0 / det;
		
		mo.m00 = det * a00;
		mo.m01 = det * a01;
		mo.m02 = det * a02;
	
		/* do the remaining 6 */
		mo.m10 = det * (m.m12 * m.m20 - m.m10 * m.m22);
		mo.m11 = det * (m.m00 * m.m22 - m.m02 * m.m20);
		mo.m12 = det * (m.m02 * m.m10 - m.m00 * m.m12);
	
		mo.m20 = det * (m.m10 * m.m21 - m.m11 * m.m20);
		mo.m21 = det * (m.m01 * m.m20 - m.m00 * m.m21);
		mo.m22 = det * (m.m00 * m.m11 - m.m01 * m.m10);
		return mo;
	}
	
	/**
	 * 由四个点决定的偏移矩阵的逆矩阵，在不同的坐标转化时需要转换不同的变量。
	 * @param p 四个控制点的 XY 坐标 (x1, y1, x2, y2, x3, y3, x4, y4)
	 * @return 逆变形矩阵。
	 */
	Matrix3 inverseFromQuad(double[] p) {
		return this.invert(this.fromQuad(p));
	}
	
	/**
	 * 由源四个点映射到目的四个点的变形矩阵。
	 * @param srcQuad 四个控制点的源 XY 坐标 (x1, y1, x2, y2, x3, y3, x4, y4)
	 * @param dstQuad 四个控制点的目的 XY 坐标 (x1', y1', x2', y2', x3', y3', x4', y4')
	 * @return 变形矩阵。
	 */
	Matrix3 quadMapping(double[] srcQuad, double[] dstQuad) {
	  	// Source quad to unit square, then square to destination quad; the inverse sits on the
	  	// right so it applies first.
	  	Matrix3 r = this.inverseFromQuad(srcQuad);
	  	r = this.multiply(this.fromQuad(dstQuad), r);
	  	return r;				
	}
	
	/**
	 * 应用点和矩阵运算，同时除以第三个变量。
	 * @param inp 输入的点。
	 * @param m 运算矩阵。
	 * @param outp 输出的点。
	 */
	void applyMatrix(IntPoint inp, Matrix3 m, IntPoint outp) {
		int x = inp.x, y = inp.y;
		
		// Homogeneous divide; the int casts truncate toward zero.
		double h = 1.0 / (x * m.m02 + y * m.m12 + m.m22);

		outp.x = (int)(h * (x * m.m00 + y * m.m10 + m.m20));
		outp.y = (int)(h * (x * m.m01 + y * m.m11 + m.m21));
	}
	
	/**
	 * 将指定源矩形和目的矩形根据三维比例计算出 4 个转换点。
	 * @param srcRect 源矩形。
	 * @param dstRect 目的矩形。
	 * @param tilt 倾斜角。
	 * @return 变形矩阵。
	 */
	Matrix3 computeMatrix(Bounds3 srcRect, Bounds3 dstRect, int tilt) {
		Matrix3 mo_off, mo_off_inv, tmpM;
		mo_off = this.translation(-(srcRect.minX+srcRect.maxX)/2, -(srcRect.minY+srcRect.maxY)/2);
	  	mo_off_inv = this.translation((srcRect.minX+srcRect.maxX)/2, (srcRect.minY+srcRect.maxY)/2);
	  	
	  	double[] srcQuad = new double[8];
	  	double[] dstQuad = new double[8];
		// Both translations use the same centre, so tmpM is the identity and srcQuad gets the
		// corners top-left, top-right, bottom-right, bottom-left.
		IntPoint tp = new IntPoint(), tp_out = new IntPoint();
		
	  	/* compose everything in one matrix */
		tmpM = this.multiply(mo_off_inv, mo_off);
		
		// 在抠出来的小图上找到四个点
		tp.x = srcRect.minX;
		tp.y = srcRect.minY;
		this.applyMatrix(tp, tmpM, tp_out);
		srcQuad[0] = tp_out.x;
		srcQuad[1] = tp_out.y;

		tp.x = srcRect.maxX;
		tp.y = srcRect.minY;
		this.applyMatrix(tp, tmpM, tp_out);
		srcQuad[2] = tp_out.x;
		srcQuad[3] = tp_out.y;

		tp.x = srcRect.maxX;
		tp.y = srcRect.maxY;
		this.applyMatrix(tp, tmpM, tp_out);
		srcQuad[4] = tp_out.x;
		srcQuad[5] = tp_out.y;

		tp.x = srcRect.minX;
		tp.y = srcRect.maxY;
		this.applyMatrix(tp, tmpM, tp_out);
		srcQuad[6] = tp_out.x;
		srcQuad[7] = tp_out.y;

		// 将变形图映射到指定的目的矩形中
		dstQuad[0] = dstQuad[6] = dstRect.minX;
		dstQuad[2] = dstQuad[4] = dstRect.maxX;
		dstQuad[1] = dstQuad[3] = dstRect.minY;
		dstQuad[5] = dstQuad[7] = dstRect.maxY;
		// Top corners drop by tilt percent of the height; bottom corners spread by width*400/(100
		// - tilt). Width 200, height 100, tilt 30: top +30, bottom x +/-1142.
		dstQuad[1] += (dstRect.maxY - dstRect.minY) * tilt / 100;
		dstQuad[3] += (dstRect.maxY - dstRect.minY) * tilt / 100;
		dstQuad[4] += ((dstRect.maxX - dstRect.minX) * 100 * 4) / (100 - tilt);
		dstQuad[5] -= 0.0;
		dstQuad[6] -= ((dstRect.maxX - dstRect.minX) * 100 * 4) / (100 - tilt);
		dstQuad[7] -= 0.0;
		return this.quadMapping(srcQuad, dstQuad);	
	}

	/**
	 * 变形映射初始化，更新正反映射矩阵。
	 * @param srcRect 源矩形。
	 * @param dstRect 目的矩形。
	 * @return 变形成功。
	 */
	boolean update(Bounds3 srcRect, Bounds3 dstRect) {
		while (this.angle < 0) this.angle += 360;
		while (this.tilt < 0) this.tilt += 90;
		while (this.tilt >= 90) this.tilt -= 90;
		// tilt was folded into 0..89 above, e.g. 95 to 5 and -10 to 80, so 100 - tilt is never
		// zero.
		this.forwardMatrix = this.computeMatrix(srcRect, dstRect, this.tilt);
		this.inverseMatrix = this.invert(this.forwardMatrix);
		return true;
	}

	/**
	 * 正向变形映射，源图变形到目的图。
	 * @param inp 输入的点。
	 * @param outp 输出的点。
	 */	
	boolean mapForward(IntPoint inp, IntPoint outp) {
		// Uses inverseMatrix, which takes destination points back to source coordinates.
		this.applyMatrix(inp, this.inverseMatrix, outp);
		return true;
	}

	/**
	 * 反向变形映射，目的图变形到源图。
	 * @param inp 输入的点。
	 * @param outp 输出的点。
	 */	
	boolean mapBackward(IntPoint inp, IntPoint outp) {
		// Uses forwardMatrix, which takes source points into the destination trapezoid.
		this.applyMatrix(inp, this.forwardMatrix, outp);
		return true;
	}
}
