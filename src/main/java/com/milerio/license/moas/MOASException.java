package com.milerio.license.moas;

/**
 * MOASException is raised by the MOAS license handling.
 * 
 */
public class MOASException extends Exception
{
  /*
   * Contains an additional description at runtime.
   */
  public String detail;

  /**
   * Constructs a new exception with the specified detail message.
   * 
   * @param message the detail message
   */  
  public MOASException(String message)
  {
    super(message);
  }
  
  /**
   * Constructs a new exception with the specified detail message.
   * 
   * @param message the detail message
   * @param detail is a detailed message
   */
  public MOASException(String message, String detail)
  {
    super(message);
    // Kept apart from the message, so getMessage never includes it.
    this.detail = detail;
  }

  /**
   * Constructs a new exception with the specified detail message and cause.
   * <p>
   * Note that the detail message associated with cause is not automatically
   * incorporated into this exception's detail message.
   * </p>
   * 
   * @param message the detail message
   * @param cause the cause
   */
  public MOASException(final String message, final Throwable cause)
  {
     // Leaves detail null, so getDetail returns the message.
     super(message, cause);
  }
  
  /**
   * Return the detail description.
   *
   * @return the detail description
   */
  public String getDetail()
  {
    // Falls back to the message when no detail was given; null only when both are null.
    return detail != null ? detail : super.getMessage();
  }
}
