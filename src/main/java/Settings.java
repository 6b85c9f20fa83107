/*
 * Keeps string settings in a Properties object that can be loaded from an XML resource inside the
 * installer jar or from an XML file of the same name, and saved back to that file. Load and save
 * errors are printed rather than thrown, so callers go on with whatever was loaded.
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Settings {
   // settings file name
   String fnm;
   // settings structure
   Properties s;

   public Settings (String fnm) {
      this.fnm = fnm;
      s = new Properties ();
   }

   public void loadFromJar () {
      // fnm is used as the jar resource name here and as a file path in loadFromFile and save.
      ByteArrayInputStream bais = new ByteArrayInputStream (Installer.jar.getResource (fnm));
      try {
	 s.loadFromXML (bais);
      }
      catch (Exception e) {
	 e.printStackTrace ();
      }
   }

   public void loadFromFile () {
      File f = new File (fnm);
      try {
	 FileInputStream fs = new FileInputStream (f);
	 s.loadFromXML (fs);
	 fs.close ();
      }
      catch (Exception e) {
	 e.printStackTrace ();
      }
   }

   public void save () {
      File f = new File (fnm);
      // The file is closed even when writing fails.
      try (FileOutputStream fs = new FileOutputStream (f)) {
	 s.storeToXML (fs, "settings...");
      }
      catch (IOException exc) {
	 System.err.println (new StringBuffer ("[settings]error ").append (exc).toString ());
      }
   }

   /**
    * Returns def when the name is absent; get and set are synchronized on this object.
    */
   public synchronized String getSetting (String name, String def) {
      return s.getProperty (name, def);
   }

   public synchronized void setSetting (String name, String val) {
      s.put (name, val);
   }
}
