/*
 * Smooths a stream of position fixes kept in a ten-slot ring buffer of Sample objects. addSample
 * fills the slot at historyIndex and compares it with the previous slot to fill in a missing
 * heading or speed. It then snaps or clamps the sample against the previous motion through update,
 * refine and estimate, and advances the index. fillEstimate copies the newest slot into a GpsFix.
 * Headings are in thousandths of a degree, Integer.MAX_VALUE marks an unknown heading or speed,
 * and the Estimate and MapPoint fields are scratch objects shared by all calls on one instance.
 */
package unnamed;

class PositionTracker {

	/**
	 * 历史样本.
	 */
	Sample[] history;

	/**
	 * 下一次写入的索引.
	 */
	int historyIndex;

	/**
	 * 源.
	 */
	TrackerSettings source;

	/**
	 * 连续可信或不可信的次数.
	 */
	int streak;

	/**
	 * 估算用的临时结构.
	 */
	Estimate estimate;

	/**
	 * 测速用的点A.
	 */
	// 重用点，避免不必要的开销
	MapPoint speedPointA;

	/**
	 * 测速用的点B.
	 */
	MapPoint speedPointB;

	/**
	 * 屏幕点A.
	 */
	private MapPoint pointA;

	/**
	 * 屏幕点B.
	 */
	private MapPoint pointB;

	/**
	 * 构造函数.
	 */
	public PositionTracker() {
		this.estimate = new Estimate();
		this.speedPointA = new MapPoint();
		this.speedPointB = new MapPoint();
		this.pointA = new MapPoint();
		this.pointB = new MapPoint();
		// All ten slots are created up front and reused, so addSample overwrites rather than
		// allocates.
		this.history = new Sample[10];
		for (int i = 0; i < 10; i++) {
			this.history[i] = new Sample();
		}

	}

	/**
	 * 设置源.
	 * 
	 * @param source
	 *            源.
	 */
	public void setSource(final TrackerSettings source) {
		this.source = source;
	}

	/**
	 * 填写GPS结构体的预估值.
	 * 
	 * @param data
	 *            GPS数据.
	 * @return {@link GpsFix}
	 */
	public GpsFix fillEstimate(final GpsFix data) {
		// The newest sample is the slot before historyIndex, wrapping so that index 0 reads slot
		// 9.
		final Sample last = this.history[(this.historyIndex - 1 + 10) % 10];
		if (!last.valid) {

			// 没有有效的样本.
			data.status = 0;
			return data;
		}
		data.longitude = last.longitude;
		data.latitude = last.latitude;
		data.heading = last.heading;
		data.speed = last.speed;
		data.cardinalDirection = last.direction;
		data.timestamp = last.time;
		// setSource must have been called before a valid sample is read, since source is
		// dereferenced here.
		data.satelliteCount = this.source.x;
		data.status = 1;
		data.mode = last.corrected;
		data.horizontalAccuracy = last.accuracy;
		// Quality 1 flags a sample whose coordinates are both zero.
		if (last.longitude == 0 && last.latitude == 0) {
			data.quality = 1;
		} else {
			data.quality = 0;
		}
		return data;
	}

	/**
	 * 添加一个新的预估值样本.
	 * 
	 * @param longitude
	 *            经度.
	 * @param latitude
	 *            纬度.
	 * @param altitude
	 *            未使用.
	 * @param heading
	 *            方向.
	 * @param speed
	 *            速度.
	 * @param timestamp
	 *            时间戳.
	 * @param accuracy
	 *            精度.
	 * @return 0表示接受, -5表示丢弃.
	 */
	public int addSample(final int longitude, final int latitude,
			final int altitude, final int heading, final int speed,
			final long timestamp, final float accuracy) {

		final Sample current = this.history[this.historyIndex];

		// The raw fields keep the reported values for refine's trust check, while the working
		// fields may be snapped or clamped below.
		current.rawLongitude = longitude;
		current.longitude = longitude;
		current.rawLatitude = latitude;
		current.latitude = latitude;
		current.rawHeading = heading;
		current.heading = heading;
		current.direction = heading;
		current.rawSpeed = speed;
		current.speed = speed;
		current.time = timestamp;
		current.valid = true;
		current.corrected = 0;
		current.accuracy = accuracy;
		final Sample last = this.history[(this.historyIndex - 1 + 10) % 10];

		int i;
		// The loop runs at most once; it exists so break can skip the comparison steps and still
		// reach the index update.
		for (i = 0; i < 1; i++) {

			// 没法比较一个不存在的点.
			if (!last.valid || last.longitude == 0 && last.latitude == 0) {
				break;
			}

			// 时间戳与上一个样本相同, 丢弃.
			if (last.time == timestamp) {
				return -5;
			}

			// 两个样本间隔太久.
			if (current.time - last.time > 300L) {
				break;
			}

			// 坐标为0时按上一个样本推算位置, 无法推算则丢弃.
			if (current.longitude == 0 && current.latitude == 0
					&& RouteGeometry.isNegative(this.predictPosition(current, last))) {
				return -5;
			}

			// 计算航向信息
			if (current.heading == Integer.MAX_VALUE) {
				this.computeBearing(current, last);
			}

			// 计算速度参考
			if (current.speed == Integer.MAX_VALUE) {
				this.computeSpeed(current, last);
			}

			this.update(current, last);

			if (current.corrected != 0) {

				// 已修正时沿用修正后的航向
				current.direction = current.heading;
			} else {
				// 计算基于实测点的航向
				this.pointA.x = last.longitude;
				this.pointA.y = last.latitude;
				this.pointB.x = current.longitude;
				this.pointB.y = current.latitude;
				current.direction = RouteGeometry.bearingBetween(this.pointA,
						this.pointB);
			}
		}

		// The index stays put only when the sample has zero coordinates and the previous slot is
		// invalid, so the next call overwrites that sample; a rejected sample returning -5 also
		// leaves the index unchanged.
		if (!(current.longitude == 0 && current.latitude == 0) || last.valid) {

			// 环形缓冲区前进到下一个元素.
			this.historyIndex = (this.historyIndex + 1) % 10;
		}

		return 0;
	}

	/**
	 * 根据上一个样本更新当前样本.
	 * 
	 * @param current
	 *            当前样本.
	 * @param last
	 *            最后一个样本.
	 */
	private void update(final Sample current, final Sample last) {

		/*
		 * 两点很近时沿用上一个样本的位置和航向
		 */
		if (this.isClose(current, last)) {
			current.longitude = last.longitude;
			current.latitude = last.latitude;
			current.heading = last.heading;
			// Speed keeps the current sample's own value; only position and heading come from the
			// previous sample. corrected=1 makes addSample reuse this heading as the direction.
			current.speed = current.speed;
			current.corrected = 1;
			return;
		}

		// When refine reports the sample trusted, corrected stays 0 and addSample computes the
		// direction from the two positions.
		if (this.refine(current, last)) {
			return;
		}

		/*
		 * 细化失败,标记为已修正
		 */
		current.corrected = 1;
	}

	/**
	 * 细化测量的精度.
	 * 
	 * @param current
	 *            当前样本.
	 * @param last
	 *            最后一个样本.
	 * @return 细化状态.
	 */
	private boolean refine(final Sample current, final Sample last) {
		boolean m1 = false;
		boolean m2 = false;
		if (!last.valid) {
			return false;
		}
		this.estimate.longitude = current.rawLongitude;
		this.estimate.latitude = current.rawLatitude;
		this.estimate.heading = current.rawHeading;
		this.estimate.speed = current.rawSpeed;
		this.estimate.time = current.time;
		// The first pass only checks the raw values, because with commit=false estimate returns
		// before rewriting any field.
		m1 = estimate(last.rawLongitude, last.rawLatitude, last.rawHeading,
				last.rawSpeed, last.time, this.estimate, false);
		current.rawLongitude = this.estimate.longitude;
		current.rawLatitude = this.estimate.latitude;
		current.rawHeading = this.estimate.heading;
		current.rawSpeed = this.estimate.speed;
		this.estimate.time = current.time;
		// streak counts consecutive trusted (positive) or untrusted (negative) raw checks; a
		// change of outcome restarts it at 1 or -1.
		if (m1) {
			if (this.streak < 0) {
				this.streak = 0;
			}

			this.streak += 1;
		} else {
			if (this.streak > 0) {
				this.streak = 0;
			}
			this.streak -= 1;
		}

		// Correction runs only while streak lies in -10..2. After three trusted raw samples in a
		// row, or more than ten untrusted ones, the sample is accepted as is and refine returns
		// true.
		if (this.streak < 3 && this.streak >= -10) {
			this.estimate.longitude = current.longitude;
			this.estimate.latitude = current.latitude;
			this.estimate.heading = current.heading;
			this.estimate.speed = current.speed;
			this.estimate.time = current.time;

			// The second pass works on the working values with commit=true, so the limits are
			// applied and written back to current.
			m2 = estimate(last.longitude, last.latitude, last.heading,
					last.speed, last.time, this.estimate, true);
			current.longitude = this.estimate.longitude;
			current.latitude = this.estimate.latitude;
			current.heading = this.estimate.heading;
			current.speed = this.estimate.speed;
			current.time = this.estimate.time;

			if (m2) {
				return true;
			}
			return false;
		}

		return true;
	}

	/**
	 * 预估.
	 * 
	 * @param longitude
	 *            上一个样本的经度.
	 * @param latiude
	 *            纬度.
	 * @param heading
	 *            航向.
	 * @param speed
	 *            速度.
	 * @param timestamp
	 *            时间戳.
	 * @param estimate
	 *            待检查的估算值,同时用于输出.
	 * @param commit
	 *            是否写回修正后的值.
	 * @return 估算值是否可信.
	 */
	private boolean estimate(final long longitude, final long latiude,
			final long heading, final long speed, final long timestamp,
			final Estimate estimate, final boolean commit) {

		// 如果没有航向或则速度的数据，则无法估算位置
		if (heading == 2147483647L || estimate.heading == Integer.MAX_VALUE) {
			// A missing heading or speed on either side leaves no motion model, so the estimate is
			// accepted unchecked.
			return true;
		}

		if (speed == 2147483647L || estimate.speed == Integer.MAX_VALUE) {
			return true;
		}

		// 每个时间单位允许的最大航向变化(毫度)
		long maximumTiltDegree = 30000L;

		// 每个时间单位允许的最大速度变化
		long maximumAcceleration = 800L;

		// 两个样本间隔的时间单位数
		long estimateSamples = (estimate.time - timestamp) / 10L;
		// Time running backwards is accepted; a step count of zero allows no heading, speed or
		// forward change at all.
		if (estimateSamples < 0L) {
			return true;
		}
		// 如果没指定，默认为真
		boolean shouldCommit = true;
		// 是否做过调整
		boolean isAdjustActive = false;
		// The heading limit is 30 degrees per step. For example, previous 10000 and new 80000 over
		// two steps differ by 70000, above the 60000 limit, so the heading becomes 70000; because
		// 70000 is under 90000, the sample stays trusted.
		long heading_cur = angleDiff(heading, estimate.heading);

		if (heading_cur > maximumTiltDegree * estimateSamples) {

			// 间隔很短而航向偏差过大时视为不可信
			if (estimateSamples <= 2L && heading_cur > 0L + 3L * 30000L) {
				shouldCommit = false;
			}

			isAdjustActive = true;
			if (!commit) {
				return false;
			}
			/*
			 * 纠正航向角
			 */
			if (isForward(heading, estimate.heading)) {
				estimate.heading = (int) (heading + maximumTiltDegree
						* estimateSamples);
			} else {
				estimate.heading = (int) (heading - maximumTiltDegree
						* estimateSamples);
			}
			// Normalises into 0..359999, since the clamped heading may step past 360000 or below
			// 0.
			estimate.heading = (int) ((estimate.heading + 360000L) % 360000L);
		}

		// Speed may change by 800 per step: previous 1000 and new 3000 over one step becomes 1800,
		// and a drop is never clamped below 0.
		long speed_delta = estimate.speed - speed;
		if (speed_delta > estimateSamples * maximumAcceleration
				|| speed_delta < -estimateSamples * maximumAcceleration) {
			if (!commit) {
				return false;
			}
			isAdjustActive = true;
			// 限制速度变化,速度不小于0
			if (speed_delta < 0L) {
				estimate.speed = (int) (speed - estimateSamples * maximumAcceleration);
				if (estimate.speed < 0) {
					estimate.speed = 0;
				}
			} else {
				estimate.speed = (int) (speed + estimateSamples * maximumAcceleration);
			}
		}

		// 毫度转换为弧度.
		double degreeToRad = RouteGeometry.PI / 1000.0 / 180.0;
		double angleCos = Math.cos(heading * degreeToRad);
		double angleSin = Math.sin(heading * degreeToRad);
		// The offset from the previous position is rotated into a frame aligned with the previous
		// heading: localY is the distance travelled along it and localX the sideways drift.
		long offsetX = estimate.longitude - longitude;
		long offsetY = estimate.latitude - latiude;
		long localX = (long) (offsetX * angleCos - offsetY * angleSin + 0.5);
		long localY = (long) (offsetX * angleSin + offsetY * angleCos + 0.5);
		// The forward limit is the larger speed times 2/100 per step, with 50 percent slack: speed
		// 1000 over one step gives limitY 20 and maxY 30. Moving backwards is clamped to 0 and
		// marks the sample untrusted.
		long limitY = Math.max(speed, estimate.speed) * 2L / 100L * estimateSamples;
		long minY = 0L;

		long maxY = limitY * 3L / 2L;
		// 沿航向的位移是否在范围内?
		if (localY < minY || localY > maxY) {
			if (!commit) {
				return false;
			}

			isAdjustActive = true;
			if (localY < minY) {
				shouldCommit = false;
				localY = minY;
			}

			if (localY > maxY) {
				localY = maxY;
			}

		}

		// 横向位移的上限
		long limitX = (long) ((double) localY / (double) maxY * maxY / 2.0);
		if (localX > limitX || localX < -limitX) {
			if (!(localX <= limitX * 5L && localX >= -limitX * 5L)) {
				shouldCommit = false;
			}

			isAdjustActive = true;
			if (!commit) {
				return false;
			} else {
				if (localX < -limitX) {
					localX = -limitX;
				}

				if (localX > limitX) {
					localX = limitX;
				}

			}
		}

		// When no limit was hit, the estimate is left untouched and trusted; otherwise the clamped
		// local offset is rotated back around the previous position.
		if (!isAdjustActive) {
			return true;
		}
		if (commit) {

			/**
			 * 将本地坐标重新写入预估值结构体
			 */

			estimate.longitude = (int) (localX * angleCos + localY * angleSin + longitude + 0.5);
			estimate.latitude = (int) (-localX * angleSin + localY * angleCos + latiude + 0.5);
		}

		// A sample can be adjusted yet still trusted; shouldCommit is false only after a large
		// turn over a short interval, backward movement, or far sideways drift.
		return shouldCommit;
	}

	/**
	 * 判断航向2是否位于航向1正方向的半圈内.
	 * 
	 * @param h1
	 *            航向1
	 * @param h2
	 *            航向2
	 * @return 判断结果.
	 */
	private boolean isForward(final long h1, final int h2) {

		// 把航向2调整到不小于航向1
		long before = h1;
		int after = h2;

		// h2 is raised by full turns until it is no longer below h1: for h1 350000 and h2 10000 it
		// becomes 370000, 20000 ahead, so the result is forward.
		while (after < before) {
			after = after + 360 * 1000;
		}

		if (after - before < 180000L) {
			return true;
		}
		return false;
	}

	/**
	 * 角度差距.
	 * 
	 * @param h1
	 *            航向1
	 * @param h2
	 *            航向2
	 * @return 角度差距.
	 */
	private long angleDiff(final long h1, final int h2) {
		long a1 = h1;
		int a2 = h2;

		// 统一到0到360度之间

		while (a1 >= 360000L) {
			a1 = a1 - 360000L;
		}
		while (a1 < 0L) {
			a1 = a1 + 360000L;
		}

		while (a2 >= 360000) {
			a2 = a2 - 360000;
		}
		while (a2 < 0) {
			a2 = a2 + 360000;
		}

		long diff = 0L;
		if (a1 > a2) {
			diff = a1 - a2;
		} else {
			diff = a2 - a1;
		}

		// The result is the shorter way round, in 0..180000: 350000 against 10000 gives 340000,
		// reduced to 20000.
		if (diff > 180000L) {

			// 获取两个角度之间的最小值
			diff = 360000L - diff;
		}

		return diff;
	}

	/**
	 * 判断两个样本是否足够接近.
	 * 
	 * @param current
	 *            当前点.
	 * @param last
	 *            最后点.
	 * @return 判断结果.
	 */
	private boolean isClose(final Sample current, final Sample last) {
		// 两点速度都不低于阈值时不算接近
		if (current.speed >= this.source.z
				&& last.speed >= this.source.z) {
			return false;
		}

		// 坐标相差都小于20
		if (java.lang.Math.abs(current.longitude - last.longitude) < 20
				&& java.lang.Math.abs(current.latitude - last.latitude) < 20) {
			// Close means at least one speed is below source.z and both coordinate differences are
			// under 20; update then snaps to the previous position.
			return true;
		}
		return false;
	}

	/**
	 * 计算速度.
	 * 
	 * @param current
	 *            当前样本.
	 * @param last
	 *            最后一个样本.
	 */
	private void computeSpeed(final Sample current, final Sample last) {
		if (last.valid) {

			// 时间间隔
			long delta = current.time - last.time;

			// 间隔过长或过短(除以10后为0)时无法计算
			if (delta > 300L || delta < 10L) {
				current.speed = Integer.MAX_VALUE;
				return;
			}
			this.speedPointA.x = current.longitude;
			this.speedPointA.y = current.latitude;
			this.speedPointB.x = last.longitude;
			this.speedPointB.y = last.latitude;

			// 基于采样距离和时间间隔来测定速度
			long dis = (long) RouteGeometry.distanceBetween(this.speedPointA,
					this.speedPointB);

			// Speed is distance times 100 divided by a tenth of the interval: distance 50 over an
			// interval of 20 gives 50*100/2 = 2500. The interval check above keeps the divisor at
			// least 1.
			current.speed = (int) (dis * 100L / (delta / 10L));
		} else {

			// 没有可用样本信息
			current.speed = Integer.MAX_VALUE;
		}
	}

	/**
	 * 计算航向
	 * 
	 * @param current
	 *            当前样本.
	 * @param last
	 *            最后一个样本.
	 */
	private void computeBearing(final Sample current, final Sample last) {
		if (last.valid) {

			// 基于两个样本的位置计算航向
			this.pointA.x = last.longitude;
			this.pointA.y = last.latitude;
			this.pointB.x = current.longitude;
			this.pointB.y = current.latitude;
			// The bearing points from the previous position to the current one.
			current.heading = RouteGeometry.bearingBetween(this.pointA,
					this.pointB);
		} else {

			// 没有有效的样本.
			current.heading = Integer.MAX_VALUE;
		}
	}

	/**
	 * 根据最后一个位置进行预估
	 * 
	 * @param current
	 *            当前点
	 * @param last
	 *            最后点
	 * @return 预估状态.
	 */
	private int predictPosition(final Sample current, final Sample last) {
		if (!last.valid
				|| last.heading == Integer.MAX_VALUE || last.speed == Integer.MAX_VALUE) {

			// 没有有效的样本
			return -5;
		}

		// 根据最后的已知航向和速度预测当前位置
		double seconds = (current.time - last.time) / 10.0;
		// 航向转为数学角(弧度)
		double rad = ((double) (360 * 1000 - 270 * 1000 - last.heading) * RouteGeometry.PI)
				/ 180000.0;
		// The compass heading becomes a math angle of 90 degrees minus the heading, so heading 0
		// moves along +latitude: speed 500 over an interval of 20 adds 10 to latitude.
		double x = (double) last.speed / 100.0 * java.lang.Math.cos(rad);
		double y = (double) last.speed / 100.0 * java.lang.Math.sin(rad);
		// Casting truncates each displacement toward zero.
		current.longitude = last.longitude + (int) (x * seconds);
		current.latitude = last.latitude + (int) (y * seconds);

		return 0;
	}
}
