import java.awt.Image;
import java.awt.Toolkit;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.ImageIcon;

/**
 * Entries of the installer's own jar, read through the class loader.
 */
public class JarResources {

   /**
    * Bytes of the entry name, or null when there is none.
    */
   public byte[] getResource (String name) {
      InputStream is = JarResources.class.getClassLoader ().getResourceAsStream (name);
      if (is == null) return null;
      try {
	 ByteArrayOutputStream bs = new ByteArrayOutputStream ();
	 byte b[] = new byte[4096];
	 for (int n; (n = is.read (b)) > 0;)
	    bs.write (b, 0, n);
	 is.close ();
	 return bs.toByteArray ();
      }
      catch (IOException exc) {
	 System.err.println (new StringBuffer ("[jar]error ").append (exc).toString ());
	 return null;
      }
   }

   public Image getImage (String name) {
      return Toolkit.getDefaultToolkit ().createImage (getResource (name));
   }

   public ImageIcon getImageIcon (String name) {
      return new ImageIcon (getResource (name));
   }

   /**
    * Writes the native library entry to a temporary file and loads it from there.
    */
   public void loadLib (String name) {
      String lib = System.mapLibraryName (name);
      try {
	 File f = File.createTempFile (name, lib.substring (lib.lastIndexOf ('.')));
	 f.deleteOnExit ();
	 writeBlk (getResource (lib), f.getAbsolutePath ());
	 System.load (f.getAbsolutePath ());
      }
      catch (IOException exc) {
	 throw new UnsatisfiedLinkError (new StringBuffer (lib).append (": ").append (exc).toString ());
      }
   }

   /**
    * False when b is null or the file can't be written.
    */
   public static boolean writeBlk (byte[] b, String file) {
      if (b == null) return false;
      try (FileOutputStream fs = new FileOutputStream (file)) {
	 fs.write (b);
	 return true;
      }
      catch (IOException exc) {
	 System.err.println (new StringBuffer ("[jar]error ").append (exc).toString ());
	 return false;
      }
   }
}
