/*
 * Stand-in for a sound device: a Player that reads its media and keeps the player states,
 * playing nothing.
 */
package javax.microedition.media;

class SilentPlayer implements Player {
	private final String type;
	private int state = UNREALIZED;

	SilentPlayer(String type) {
		this.type = type;
	}

	private void ensureOpen() {
		if (state == CLOSED)
			throw new IllegalStateException("Player closed");
	}

	public void realize() throws MediaException {
		ensureOpen();
		if (state == UNREALIZED)
			state = REALIZED;
	}

	public void prefetch() throws MediaException {
		realize();
		if (state == REALIZED)
			state = PREFETCHED;
	}

	public void start() throws MediaException {
		prefetch();
		state = STARTED;
	}

	public void stop() throws MediaException {
		ensureOpen();
		if (state == STARTED)
			state = PREFETCHED;
	}

	public void deallocate() {
		ensureOpen();
		if (state != UNREALIZED)
			state = REALIZED;
	}

	public void close() {
		state = CLOSED;
	}

	public int getState() {
		return state;
	}

	public long setMediaTime(long now) throws MediaException {
		ensureOpen();
		return 0;
	}

	public long getMediaTime() {
		return 0;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return type;
	}

	// Nothing is played: no loops, and no event is ever sent to a listener.
	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
	}

	public void removePlayerListener(PlayerListener listener) {
	}

	public Control[] getControls() {
		return new Control[0];
	}

	public Control getControl(String name) {
		return null;
	}
}
