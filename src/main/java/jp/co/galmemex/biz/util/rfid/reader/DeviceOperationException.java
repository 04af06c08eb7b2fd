package jp.co.galmemex.biz.util.rfid.reader;

/**
 * A failed reader operation. The message is the text the client sees.
 */
public class DeviceOperationException extends RuntimeException {

    public DeviceOperationException() {
        super();
    }

    public DeviceOperationException(String message) {
        super(message);
    }

    /**
     * Wraps another failure and passes its message on, so the client sees that text.
     */
    public DeviceOperationException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
