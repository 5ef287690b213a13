package oracle.lite.msadmin;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The locale specific texts of the administration pages, from the resource bundle
 * oracle.lite.msadmin.MSAdminResource. The keys of the page texts are readable English themselves.
 */
public class MSAdminResourceBean
{
  private ResourceBundle bundle = ResourceBundle.getBundle("oracle.lite.msadmin.MSAdminResource");

  /**
   * The bundle's text for the key, or the key itself where the bundle has none.
   */
  public String getStringFromResource(String key)
  {
    return bundle.containsKey(key) ? bundle.getString(key) : key;
  }

  /**
   * The error message of the key, which the bundle must hold.
   */
  public String getStringFromError(String key) throws MissingResourceException
  {
    return bundle.getString(key);
  }

  /**
   * The error message of the key with the argument put in its place holder {0}.
   */
  public String getStringFromError(String key, String arg) throws MissingResourceException
  {
    return MessageFormat.format(bundle.getString(key), new Object[] {arg});
  }
}
