/*
 * Checked error for server addresses that cannot be used. getMessage never returns blank: it falls
 * back to the cause chain text, then to "Unknown error".
 */
package t3.utils.connman.server;

import org.apache.commons.lang3.StringUtils;

import app.utils.ExceptionMessages;

public class ServerDescriptionException extends Exception {

  public ServerDescriptionException(String message) {
    super(message);
  }

  public ServerDescriptionException(String message, Throwable t) {
    super(message, t);
  }

  @Override
  public String getMessage() {
    String msg = super.getMessage();
    if (StringUtils.isBlank(msg))
      msg = ExceptionMessages.getCauseChain(getCause());
    return StringUtils.isBlank(msg) ? "Unknown error" : msg;
  }
}
