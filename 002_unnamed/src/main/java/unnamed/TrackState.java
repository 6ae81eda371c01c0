package unnamed;

class TrackState {

	public ScreenPoint2 transform = new ScreenPoint2();

	public int index;

	public int count;

	public int total;

	public float scale;

	public byte mode;

	public byte flags;

	public void copyFrom(TrackState state) {
		this.transform.copyFrom(state.transform);
		this.index = state.index;
		this.count = state.count;
		this.total = state.total;
		this.scale = state.scale;
		this.mode = state.mode;
		this.flags = state.flags;
	}
}
