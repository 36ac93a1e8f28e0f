package com.milerio.license.util;

/**
 * Exception that identifies any errors during a Base64 decoding.
 * 
 */

public class Base64DecoderException extends Exception {

   /**
    * Create an empty exception
    */
   public Base64DecoderException() {
      // The message stays null.
      super();
   }

   /**
    * Create an exception with an arbitrary message
    * 
    * @param msg the message to appear with the exception.
    */
   public Base64DecoderException(String msg) {
      // The message is what getMessage returns.
      super(msg);
   }
}
