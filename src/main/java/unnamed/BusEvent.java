package unnamed;

/**
 * EventBus 事件，code 说明要做的事。
 */
public class BusEvent {
	public int code;

	public BusEvent(int code) {
		this.code = code;
	}
}
