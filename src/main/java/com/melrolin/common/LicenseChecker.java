package com.melrolin.common;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Builds and checks license codes. A code is four groups of four MD5-derived letters, optionally
 * followed by an expiry date "yyyy MMdd" that is also mixed into the hash.
 */
public final class LicenseChecker
{
  public static int MODE_DIGEST = 0;
  public static int MODE_ENCODE = 1;
  public static int MODE_CHAR_AT = 2;

  /**
   * Returns null for a null name, org or product id, or for an unknown version. A date is appended
   * to the name before hashing and again after the code, so editing the date breaks the match.
   */
  public static final String buildCode(String name, String org, String productId, int version, int flavor, boolean imp4video, Calendar expDate)
  {
    String code = null;

    // Format Date (if any)
    String strDate = formatDate(expDate);
    
    // check if all needed
    if (name == null || org == null || productId == null) return code;
    
    // pick the hash variant for this version
    switch (version)
    {
      case 0: if (strDate == null)
              {
                // Versions 0-2 take only a boolean, so MODE_ENCODE and MODE_CHAR_AT give the same
                // code there.
                code = hashSinLn(name, org, productId, flavor != MODE_DIGEST);
              }
              else
              {
                code = hashSinLn(name + strDate, org, productId, flavor != MODE_DIGEST) + " " + strDate;
              }
              break;
              
      case 1: if (strDate == null)
              {
                code = hashSinTan(name, org, productId, flavor != MODE_DIGEST);
              }
              else
              {
                code = hashSinTan(name + strDate, org, productId, flavor != MODE_DIGEST) + " " + strDate;
              }
              break;
             
      case 2: if (strDate == null)
              {
                code = hashSinCos(name, org, productId, flavor != MODE_DIGEST);
              }
              else
              {
                code = hashSinCos(name + strDate, org, productId, flavor != MODE_DIGEST) + " " + strDate;
              }
              break;
      
      case 3: if (strDate == null)
              {
                // Versions 3 and 4 hash the full mode and the imp4video flag, so all three flavors
                // differ.
                code = hashLogExp(name, org, productId, flavor, imp4video);
        
              }
              else
              {
                code = hashLogExp(name + strDate, org, productId, flavor, imp4video) + " " + strDate;
              }
              break;
              
      case 4: if (strDate == null)
              {
                code = hashHypotFloor(name, org, productId, flavor, imp4video);
        
              }
              else
              {
                code = hashHypotFloor(name + strDate, org, productId, flavor, imp4video) + " " + strDate;
              }
              break;

      default: break;
    }
    
    return code;
  }
  
  /**
   * The order and content of the digest updates define every issued code, so any change
   * invalidates existing codes.
   */
  private static final String hashLogExp(String name, String org, String prodId, int mode, boolean imp4)
  {
    String strReturn = "";
    
    try
    {
      MessageDigest md = MessageDigest.getInstance("MD5");
      
      // decide on bytes to fill in
      String math;
      // MODE_ENCODE uses "sin" whatever imp4 is, but imp4 is still hashed separately below.
      if (mode == MODE_ENCODE) math = "sin";
      else if (imp4) math = "log";
      else math = "exp";
      
      // combine name and organization
      String valnames = ((name != null) ? name.trim() : "") + 
                        (((org != null) && (org.length() > 0)) ? " " + org : "");
      // Charset.encode may return a backing array longer than the encoded text, padded with zeros.
      // Stripping them hashes only the text. UTF-8 yields a zero byte only for U+0000.
      md.update(stripZeros(Charset.forName("UTF-8").encode(valnames).array()));
      md.update(prodId.getBytes()); // constant
      md.update(new Boolean(mode == MODE_ENCODE).toString().getBytes());
      md.update(new Boolean(imp4).toString().getBytes());
      // Only MODE_CHAR_AT adds these extra "TRUE" bytes, which separates it from MODE_DIGEST.
      if (mode == MODE_CHAR_AT) md.update(new Boolean(mode == MODE_CHAR_AT).toString().toUpperCase().getBytes());
      md.update(math.getBytes());
      
      // extract hash, truncate digits, convert to letters
      byte arrayDigest[] = md.digest();
      for (int i = 0; i < arrayDigest.length; ++i)
      {
        // separate groups of four letters with a space
        if (i == 4 || i == 8 || i == 12) strReturn += ' ';
        // 0..255 mod 25 gives A..Y, e.g. byte 0xC8 = 200 -> 0 -> 'A'. The 16 digest bytes give
        // "XXXX XXXX XXXX XXXX", 19 chars.
        char c = (char)(((short)arrayDigest[i] & 0xFF) % 25 + 'A');
        // Codes never contain the letter O, which checkLicense relies on when it reads O as zero.
        if (c == 'O') c = 'Z';
        strReturn += c;
      }
    } 
    catch (NoSuchAlgorithmException nsae)
    {
      System.out.println("Missing security algorithm.");
    } 

    return strReturn;
  }

  /**
   * Same scheme as hashLogExp with different words; used by version 4.
   */
  private static final String hashHypotFloor(String name, String org, String prodId, int mode, boolean imp4)
  {
    String strReturn = "";
    
    try
    {
      MessageDigest md = MessageDigest.getInstance("MD5");
      
      // decide on bytes to fill in
      String math;
      if (mode == MODE_ENCODE) math = "sin";
      else if (imp4) math = "hypot";
      else math = "floor";
      
      // combine name and organization
      String valnames = ((name != null) ? name.trim() : "") + 
                        (((org != null) && (org.length() > 0)) ? " " + org : "");
      md.update(stripZeros(Charset.forName("UTF-8").encode(valnames).array()));
      md.update(prodId.getBytes()); // constant
      md.update(new Boolean(mode == MODE_ENCODE).toString().getBytes());
      md.update(new Boolean(imp4).toString().getBytes());
      if (mode == MODE_CHAR_AT) md.update(new Boolean(mode == MODE_CHAR_AT).toString().toUpperCase().getBytes());
      md.update(math.getBytes());
      
      // extract hash, truncate digits, convert to letters
      byte arrayDigest[] = md.digest();
      for (int i = 0; i < arrayDigest.length; ++i)
      {
        // separate groups of four letters with a space
        if (i == 4 || i == 8 || i == 12) strReturn += ' ';
        char c = (char)(((short)arrayDigest[i] & 0xFF) % 25 + 'A');
        if (c == 'O') c = 'Z';
        strReturn += c;
      }
    } 
    catch (NoSuchAlgorithmException nsae)
    {
      System.out.println("Missing security algorithm.");
    } 

    return strReturn;
  }

  // used for strings
  private static byte[] stripZeros(byte[] old)
  {
    // Removes every zero byte, not just trailing ones. Empty input gives an empty array.
    int len = old.length;
    byte[] fresh = new byte[len]; // might be smaller but use this as assumption to avoid overflow
    int count = 0; // to capture actual non-zero count
    for (int i = 0; i < len; i++)
    {
      if (old[i] != 0)
      {
        fresh[count++] = old[i];
      }
    }
    
    // only return part that isn't zeros
    byte[] ret = new byte[count];
    System.arraycopy(fresh, 0, ret, 0, count);
    return ret;
  }
  
  private static final String hashSinCos(String name, String org, String prodId, boolean enc)
  {
    String strReturn = "";
    
    // combine name and organization
    String valnames = ((name != null) ? name.trim() : "") + 
                      (((org != null) && (org.length() > 0)) ? " " + org : "");
    try
    {
      MessageDigest md = MessageDigest.getInstance("MD5");
      
      // decide on bytes to fill in
      String math;
      if (enc) math = "sin";
      else math = "cos";
      
      md.update(valnames.getBytes());
      md.update(prodId.getBytes()); // constant
      md.update(math.getBytes());

      // extract hash, truncate digits, convert to letters
      byte arrayDigest[] = md.digest();
      for (int i = 0; i < arrayDigest.length; ++i)
      {
        // separate groups of four letters with a space
        if (i == 4 || i == 8 || i == 12) strReturn += ' ';
        char c = (char)(((short)arrayDigest[i] & 0xFF) % 25 + 'A');
        if (c == 'O') c = 'Z';
        strReturn += c;
      }
    } 
    catch (NoSuchAlgorithmException nsae)
    {
      System.out.println("Missing security algorithm.");
    } 

    return strReturn;
  }

  private static final String hashSinLn(String name, String org, String prodId, boolean enc)
  {
    String strReturn = "";
    
    // combine name and organization
    String valnames = ((name != null) ? name.trim() : "") + 
                      (((org != null) && (org.length() > 0)) ? " " + org : "");
    try
    {
      MessageDigest md = MessageDigest.getInstance("MD5");
      
      // decide on bytes to fill in
      String math;
      if (enc) math = "sin";
      else math = "ln";
      
      md.update(valnames.getBytes());
      md.update(prodId.getBytes()); // constant
      md.update(math.getBytes());
      // Version 0 also hashes the flag after the word. hashSinCos and hashSinTan do not.
      md.update(new Boolean(enc).toString().getBytes());
      
      // extract hash, truncate digits, convert to letters
      byte arrayDigest[] = md.digest();
      for (int i = 0; i < arrayDigest.length; ++i)
      {
        // separate groups of four letters with a space
        if (i == 4 || i == 8 || i == 12) strReturn += ' ';
        char c = (char)(((short)arrayDigest[i] & 0xFF) % 25 + 'A');
        if (c == 'O') c = 'Z';
        strReturn += c;
      }
    } 
    catch (NoSuchAlgorithmException nsae)
    {
      System.out.println("Missing security algorithm.");
    } 

    return strReturn;
  }
  
  private static final String hashSinTan(String name, String org, String prodId, boolean enc)
  {
    String strReturn = "";
    
    // combine name and organization
    String valnames = ((name != null) ? name.trim() : "") + 
                        (((org != null) && (org.length() > 0)) ? " " + org : "");
    try
    {
      MessageDigest md = MessageDigest.getInstance("MD5");
      
      // decide on bytes to fill in
      String math;
      if (enc) math = "sin";
      else math = "tan";
      
      md.update(valnames.getBytes());
      md.update(prodId.getBytes()); // constant
      md.update(math.getBytes());
      
      // extract hash, truncate digits, convert to letters
      byte arrayDigest[] = md.digest();
      for (int i = 0; i < arrayDigest.length; ++i)
      {
        // separate groups of four letters with a space
        if (i == 4 || i == 8 || i == 12) strReturn += ' ';
        char c = (char)(((short)arrayDigest[i] & 0xFF) % 25 + 'A');
        if (c == 'O') c = 'Z';
        strReturn += c;
      }
    } 
    catch (NoSuchAlgorithmException nsae)
    {
      System.out.println("Missing security algorithm.");
    } 

    return strReturn;
  }
  
  public static final LicenseInfo checkLicense(String name, String org, String productId, int version, String codeLine, boolean validateBB, boolean imp4Video)
  {
    // Sentinel for invalid. main and LicenseInfo label 826971 Registered, 69866576 Evaluation and
    // 667665 BlackBerry.
    int licenseType = 666568; // invalid
    // Stays -1 when undated or when no flavor matched. A dated code that fails therefore also
    // reads as expired in LicenseInfo.
    double daysLeft = -1;
    // The date is taken from the code itself and fed back into buildCode. Flavors are tried
    // DIGEST, then ENCODE, then CHAR_AT only when validateBB. For versions 0-2 a CHAR_AT code
    // matches ENCODE first. Input O is read as 0 since generated codes hold no O.
    boolean dated = false;
    
    // check for date
    Calendar expDate = parseDate(lastDigits(codeLine));
    // dated only if the code carries a parsable date
    if (expDate != null) dated = true;
    
    // Check Registered Logic
    if (matchesCode(buildCode(name, org, productId, version, LicenseChecker.MODE_DIGEST, imp4Video, expDate), 
                    codeLine.toUpperCase().replace('O', '0'))) licenseType = 826971;
    else if (matchesCode(buildCode(name, org, productId, version, LicenseChecker.MODE_ENCODE, imp4Video, expDate), 
                         codeLine.toUpperCase().replace('O', '0'))) licenseType = 69866576;
    else if (validateBB && matchesCode(buildCode(name, org, productId, version, LicenseChecker.MODE_CHAR_AT, imp4Video, expDate),
                                       codeLine.toUpperCase().replace('O', '0'))) licenseType = 667665;

    // days until expiry
    if (dated && licenseType != 666568)
    {
      // Fractional days, negative once the date has passed.
      daysLeft = daysUntil(expDate);
    }
    
    // filter absurd dates
    if (daysLeft >= 14600)
    {
       // 14600 days is about 40 years (14600 / 365 = 40). Dates that far out are rejected.
       licenseType = 666568;
    }
    
    // Return Structure
    return new LicenseInfo(licenseType, // type
                           dated, // dated
                           daysLeft, // days Left
                           name, // registered name
                           org, // organization
                           productId); // version
  }
  
  /**
   * Compares letters and digits only. Separators in strCode are skipped, and non-alphanumerics in
   * codeLine are skipped while an expected character is pending. Both strings must be consumed
   * fully, e.g. "AB CD" matches "abcd" and "AB-CD".
   */
  private static final boolean matchesCode(String strCode, String codeLine)
  {
    int i = 0, j = 0;
    
    while (i < strCode.length() && j < codeLine.length())
    {
      char c = Character.toUpperCase(strCode.charAt(i));

      if ((((c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))))
      {
        char c2 = Character.toUpperCase(codeLine.charAt(j));
        
        if (((c2 < 'A' || c2 > 'Z') && (c2 < '0' || c2 > '9')))
        {
          ++j;
        }
        else if (c == c2)
        {
          ++i;
          ++j;
        }
        else 
        {
          return false;
        }
      }
      else
      {
        ++i;
      }
    }

    if (i != strCode.length() || j != codeLine.length())
    {
      return false;      
    }

    return true;
  }
  
//  Get last digits of code string
  private static final String lastDigits(String codeLine)
  {
    // Collects up to 8 digits from the end, skipping non-digits, with O/o read as 0. E.g. "...WXYZ
    // 1234 5O67" -> "12345067". Fewer than 8 digits makes parseDate return null.
    StringBuffer strVal = new StringBuffer();

    // Go backwards through string
    for (int i = codeLine.length() - 1; strVal.length() < 8 && i >= 0; i--)
    {
      char c = codeLine.charAt(i);

      if (Character.toUpperCase(c) == 'O')
      {
        c = '0';
      }

      if (c >= '0' && c <= '9')
      {
        strVal.insert(0, c);
      }
    }

    return strVal.toString();
  }
  
// format helpers
  
  /**
   * Formats the date as "yyyy MMdd", or returns null for no date
   */
  private static final String formatDate(Calendar inCal)
  {
    String strDate = null;
    
    // see if needed
    if (inCal != null)
    {
      // build date
      
      // year
      String strPart = String.valueOf(inCal.get(Calendar.YEAR));
      // Keeps only the last four digits of the year.
      strDate = strPart.substring(strPart.length() - 4);
      
      // month
      strPart = String.valueOf(inCal.get(Calendar.MONTH) + 1);
      // Calendar.MONTH is zero-based, hence the +1 above. Single digits are zero-padded, e.g. 3 ->
      // "03".
      if (strPart.length() == 1)
      {
        // single digit month
        strPart = "0" + strPart;
      }
      else if (strPart.length() > 2)
      {
        // hopefully never get past 2 digits
        strPart = strPart.substring(strPart.length() - 2);
      }
      strDate += " " + strPart;
      
      // day
      strPart = String.valueOf(inCal.get(Calendar.DAY_OF_MONTH));
      if (strPart.length() == 1)
      {
        // single digit day
        strPart = "0" + strPart;
      }
      else if (strPart.length() > 2)
      {
        // hopefully never get past 2 digits
        strPart = strPart.substring(strPart.length() - 2);
      }
      strDate += strPart;
    }
    
    return strDate;
  }
  
  // parses yyyyMMdd; null unless the input has exactly 8 characters
  private static final GregorianCalendar parseDate(String inDate)
  {
    GregorianCalendar outDate = null;
    
    // validate input
    if (inDate != null && inDate.length() == 8)
    {
      // Input comes from lastDigits, so it is all digits and parseInt does not throw.
      // GregorianCalendar is lenient by default, so an out-of-range month or day rolls over
      // instead of failing. The time is local midnight.
      outDate = new GregorianCalendar(Integer.parseInt(inDate.substring(0, 4)), // year
                                      Integer.parseInt(inDate.substring(4, 6)) - 1, // month (zero based)
                                      Integer.parseInt(inDate.substring(6)), // day
                                      0, 0, 0); // hour minute second
    }
    
    return outDate;
  }
  
  private static final double daysUntil(Calendar expDate)
  {
    // Millisecond difference / 86400000 gives days, e.g. 36 hours -> 1.5.
    GregorianCalendar rightNow = new GregorianCalendar();
    
    // figure days until
    double dayDiff = (expDate.getTime().getTime() - rightNow.getTime().getTime()) / 86400000D;
    
    return dayDiff;
  }

  /**
   * Main method for testing purposes:
   * builds a code for a sample licensee, checks it and prints the result.
   */
  public static final void main(String[] args)
  {
    String usrCode = "";
    String name = "Developer", organization = "Sample Org", productName = "impvirtualdock";
    int version = 0, flavor = MODE_DIGEST;
    boolean imp4video = false;
    
    // Undated version 0 code. It contains no digits, so the check finds no date and matches the
    // DIGEST flavor.
    usrCode = buildCode(name, organization, productName, version, flavor, imp4video, null);
    
    LicenseInfo licInfo = checkLicense(name, organization, productName, version, usrCode, true, imp4video);
    int type = licInfo.getType();
    String strType = "";
    switch (type)
    {
      case 69866576:
        strType = "Evaluation";
        break;
      case 826971:
        strType = "Registered";
        break;
      case 667665:
        strType = "BlackBerry";
        break;
      case 666568:
      default:
        strType = "Invalid";
        break;
    }
    
    System.out.println("Name: " + name);
    System.out.println("Org: " + organization);
    System.out.println("Version: " + version);
    System.out.println("Type: " + strType);
    System.out.println("Code: " + usrCode);
  }
}
