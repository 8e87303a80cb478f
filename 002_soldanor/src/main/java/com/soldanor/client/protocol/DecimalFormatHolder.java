/*
 * Gives each thread its own DecimalFormat, because DecimalFormat instances are not safe for
 * concurrent use. Each one is built from a pattern assembled once at class load, with separators
 * fixed regardless of the default locale.
 */
package com.soldanor.client.protocol;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

final class DecimalFormatHolder extends ThreadLocal<DecimalFormat>
{
  private static final String PATTERN;

  @Override
  protected DecimalFormat initialValue()
  {
    DecimalFormat obj = new DecimalFormat( PATTERN );
    DecimalFormatSymbols symbols = new DecimalFormatSymbols();
    // Comma for grouping and period for decimals, overriding whatever the default locale would
    // supply.
    symbols.setGroupingSeparator( ',' );
    symbols.setDecimalSeparator( '.' );
    obj.setDecimalFormatSymbols( symbols );
    // Lifts the fraction limit taken from the pattern, so fractional digits are not cut short by
    // it.
    obj.setMaximumFractionDigits( 100 );
    return obj;
  }

  static
  {
    // Each character is XORed with k combined with one of seven masks chosen by its index modulo
    // 7; the loop alternates one transform step with a completion check.
    char[ ] chars = "".toCharArray();
    int length = chars.length;
    int i = 0;
    int k = 81;
    boolean decode = length <= 1;

    while ( true )
    {
      if ( decode )
      {
        int mask;

        switch ( i % 7 )
        {
          case 0:
            mask = 6;
            break;

          case 1:
            mask = 68;
            break;

          case 2:
            mask = 72;
            break;

          case 3:
            mask = 25;
            break;

          case 4:
            mask = 12;
            break;

          case 5:
            mask = 71;
            break;

          default:
            mask = 54;
            break;
        }

        chars[ i ] = ( char ) ( chars[ i ] ^ ( k ^ mask ) );
        i++;
        decode = false;
        continue;
      }

      if ( length <= i )
      {
        String intern = new String( chars ).intern();
        PATTERN = intern;
        break;
      }

      decode = true;
    }
  }
}
