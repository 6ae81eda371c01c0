/*
 * Checked exception that passes only a message string to Exception.
 */
package unnamed;

public class DataFormatException extends Exception {
    // 抛出数据格式错误异常
    public DataFormatException(final String message) {
        super(message);
    }
}
