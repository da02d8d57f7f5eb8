package ro.dalvetec.webhelp.extensions.util;

import java.math.BigDecimal;

/**
 * Parses numbers the same way in every locale.
 *
 */
public class NumberParserUtil {

  /**
   * Parses the whole text as a decimal number, like "6.1".
   *
   * @param text The text to parse.
   * @return The parsed number.
   * @throws NumberFormatException If the text is not a decimal number.
   */
  public static float parseFloat(String text) {
    return new BigDecimal(text).floatValue();
  }

  /**
   * Parses the whole text as a decimal integer, like "10".
   *
   * @param text The text to parse.
   * @return The parsed number.
   * @throws NumberFormatException If the text is not a decimal integer.
   */
  public static int parseInt(String text) {
    return Integer.parseInt(text);
  }
}
