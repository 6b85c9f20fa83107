/*
 * Tests start-up pieces. Version.check is run against the running JVM and against forged version
 * and vendor properties. Settings are loaded from the jar's pkg/pkg.xml and from a file that
 * Installer.make writes. Shortcut.exec is checked for whether it reports that a process started.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class StartTest {

   @Test
   public void versionCheckAcceptsThisJvmAndRefusesOthers () {
      assertTrue (Version.check ());
      // An old version string is expected to be refused, as is a different specification vendor on
      // the next line.
      assertFalse (checkWith ("java.version", "1.4.2"));
      assertFalse (checkWith ("java.specification.vendor", "IBM Corporation"));
   }

   /**
    * Sets one property for a single check and puts the old value back in finally, so later tests
    * see the JVM's real properties even if check throws.
    */
   private static boolean checkWith (String name, String value) {
      String old = System.getProperty (name);
      System.setProperty (name, value);
      try {
	 return Version.check ();
      }
      finally {
	 System.setProperty (name, old);
      }
   }

   @Test
   public void settingsLoadFromTheJar () {
      Settings s = new Settings ("pkg/pkg.xml");
      s.loadFromJar ();
      assertEquals ("Конфигуратор Сигнал-99", s.getSetting ("title", ""));
      assertEquals ("c:\\cfg99", s.getSetting ("path", ""));
   }

   @Test
   public void makeWritesTheSettingsThatLoadFromFile () throws Exception {
      File f = File.createTempFile ("pkg", ".xml");
      f.deleteOnExit ();
      Settings old = Installer.pkg;
      // Installer.pkg is static and shared, so it is swapped for a Settings on the temp file only
      // while make runs, then restored.
      Installer.pkg = new Settings (f.getPath ());
      try {
	 Installer.make ();
      }
      finally {
	 Installer.pkg = old;
      }
      // A fresh Settings reads the file back, proving make writes the same values that loadFromJar
      // gives.
      Settings s = new Settings (f.getPath ());
      s.loadFromFile ();
      assertEquals ("s99.gif", s.getSetting ("title_image", ""));
      assertEquals ("Конфигуратор Сигнал-99", s.getSetting ("title", ""));
      assertEquals ("welcome.txt", s.getSetting ("welcome", ""));
      assertEquals ("license.txt", s.getSetting ("license", ""));
      assertEquals ("c:\\cfg99", s.getSetting ("path", ""));
   }

   @Test
   public void execTellsWhetherTheCommandStarted () {
      // "true" is a command that exits at once, so the test needs a system that provides it.
      assertTrue (Shortcut.exec ("true"));
      assertFalse (Shortcut.exec ("/no/such/command"));
   }
}
