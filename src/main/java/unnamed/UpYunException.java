/*
 * Exception carrying a numeric code and message, plus request details (url, time, signString,
 * isSigned) that callers fill in after construction; toString leaves out string fields that are
 * null.
 */
package unnamed;

public class UpYunException extends Exception {
	private static final long serialVersionUID = 3854772125385537971L;
	public int code;
	public String message;

	public String url;
	public long time;
	public String signString;
	public boolean isSigned;

	public UpYunException(int code, String message) {
		this.code = code;
		// The message is kept only in this field, because the superclass is built with no detail
		// message.
		this.message = message;
	}

	@Override
	public String toString() {
		return "UpYunException [code=" + this.code + ", "
				+ (this.message != null ? "message=" + this.message + ", " : "")
				+ (this.url != null ? "url=" + this.url + ", " : "")
				+ "time=" + this.time + ", "
				+ (this.signString != null ? "signString=" + this.signString + ", " : "")
				+ "isSigned=" + this.isSigned
				+ "]";
	}


}
