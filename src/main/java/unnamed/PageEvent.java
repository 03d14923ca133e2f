/*
 * Event that carries the number of the page to switch to.
 */
package unnamed;

/**
 * EventBus 事件：要求切换到某一页。
 */
public class PageEvent {
	public int page;

	public PageEvent(int page) {
		this.page = page;
	}
}
