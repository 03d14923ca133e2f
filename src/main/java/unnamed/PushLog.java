/*
 * A single static string shared across the process, which any code may read or replace.
 */
package unnamed;

/**
 * 推送日志：MyPushMessageReceiver 收到的推送，按时间逐行记下。
 */
public class PushLog {
	public static String logContent = "";
}
