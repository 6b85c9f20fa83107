/*
 * Drives the install wizard that Installer.main opens, pressing its buttons on the event thread
 * and checking panel.ostage and the text shown. Before each test, a temporary desktop, a programs
 * folder holding one Accessories group, and a JRE home with lib and bin are written into a
 * registry file that the "registry" property names. After each test the window is disposed. The
 * tests walk the screens forward and back, skip the group screen, run a full install and check the
 * copied files, jstart.cfg, comm files and links, and answer the dialog that the copy thread
 * opens.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the wizard that Installer.main opens by pressing its buttons; needs a display.
 */
public class WizardTest {
   /**
    * Each test gets a fresh folder, deleted afterwards, so nothing carries over between tests.
    */
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder ();
   File desktop, programs, jre;
   InstallerPanel panel;
   // a thread other than the event thread that repainted a component
   volatile Thread offEdt;

   /**
    * A registry file for the stand-in with the two keys the installer reads.
    */
   static File registry (File dir, File desktop, File programs, File jre) throws Exception {
      // Writes two keys: Shell Folders under HKEY_CURRENT_USER with Desktop and Programs, and the
      // JRE key under HKEY_LOCAL_MACHINE with JavaHome.
      File f = new File (dir, "registry.reg");
      StringBuffer sb = new StringBuffer ("[HKEY_CURRENT_USER\\SOFTWARE\\MicroSoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders]\n");
      sb.append ("\"Desktop\"=\"").append (desktop.getPath ()).append ("\"\n");
      sb.append ("\"Programs\"=\"").append (programs.getPath ()).append ("\"\n");
      sb.append ("[HKEY_LOCAL_MACHINE\\SOFTWARE\\JavaSoft\\Java Runtime Environment\\1.5]\n");
      sb.append ("\"JavaHome\"=\"").append (jre.getPath ()).append ("\"\n");
      // UTF-8 matches the charset Win32RegKey uses when it reads the file.
      JarResources.writeBlk (sb.toString ().getBytes ("UTF-8"), f.getPath ());
      return f;
   }

   @Before
   public void start () throws Exception {
      desktop = tmp.newFolder ("Desktop");
      programs = tmp.newFolder ("Programs");
      // Accessories is the only group, so the group list is expected to show it first.
      new File (programs, "Accessories").mkdir ();
      jre = tmp.newFolder ("jre");
      new File (jre, "lib").mkdir ();
      new File (jre, "bin").mkdir ();
      System.setProperty ("registry", registry (tmp.getRoot (), desktop, programs, jre).getPath ());
      Installer.main (new String[0]);
      // An empty task returns only after the events queued before it have run, so Installer.panel
      // is read once main's UI work is done.
      SwingUtilities.invokeAndWait (() -> {});
      panel = Installer.panel;
   }

   @After
   public void close () {
      // Disposes the wizard window so that the next test's main opens a new one.
      SwingUtilities.getWindowAncestor (panel).dispose ();
   }

   /**
    * Depth-first search for the first button, label or text component whose text equals the given
    * text; returns null when none does. A null text from other components never matches.
    */
   static Component find (Container c, String text) {
      for (Component k : c.getComponents ()) {
	 String t = k instanceof AbstractButton ? ((AbstractButton) k).getText ()
	    : k instanceof JLabel ? ((JLabel) k).getText ()
	    : k instanceof JTextComponent ? ((JTextComponent) k).getText () : null;
	 if (text.equals (t)) return k;
	 Component f = k instanceof Container ? find ((Container) k, text) : null;
	 if (f != null) return f;
      }
      return null;
   }

   void click (String text) throws Exception {
      // Clicks on the event thread; a missing button throws and fails the test.
      SwingUtilities.invokeAndWait (() -> ((AbstractButton) find (panel, text)).doClick ());
   }

   // welcome -> licence (accepted) -> path (folder) -> shortcuts
   void toShortcuts (File folder) throws Exception {
      click ("Далее >");
      click ("Я принимаю");
      click ("Далее >");
      panel.path_tf.setText (folder.getPath ());
      click ("Далее >");
      // Stage 3 is the shortcuts screen; both a licence left unaccepted and a path that is not a
      // folder would keep the wizard on an earlier stage.
      assertEquals (3, panel.ostage);
   }

   @Test
   public void nextAndBackWalkTheScreens () throws Exception {
      assertNotNull (find (panel, "Конфигуратор Сигнал-99"));
      assertNotNull (find (panel, new String (Installer.jar.getResource ("pkg/welcome.txt"))));
      click ("Далее >");
      assertEquals (1, panel.ostage);
      assertFalse (panel.bn.isEnabled ());
      click ("Я принимаю");
      assertTrue (panel.bn.isEnabled ());
      click ("Далее >");
      assertEquals (2, panel.ostage);
      panel.path_tf.setText (tmp.newFile ("plain").getPath ());
      click ("Далее >");
      // A plain file is refused as the install path, so the wizard stays on stage 2.
      assertEquals (2, panel.ostage);
      panel.path_tf.setText (tmp.newFolder ("app").getPath ());
      click ("Далее >");
      assertEquals (3, panel.ostage);
      click ("Далее >");
      assertEquals (4, panel.ostage);
      assertEquals ("Accessories", panel.pmg_lb.getItem (0));
      click ("Далее >");
      // The ready screen is checked by its text; going back from it returns to the group screen,
      // stage 4.
      assertNotNull (find (panel, "Все готово для установки"));
      click ("< Назад");
      assertEquals (4, panel.ostage);
   }

   @Test
   public void groupScreenIsSkippedWithoutStartMenuLink () throws Exception {
      toShortcuts (tmp.newFolder ("app"));
      // With the start-menu link unticked, Next goes from 3 straight to 5 and Back from 5 returns
      // to 3.
      panel.shorts_cb0.setSelected (false);
      click ("Далее >");
      assertEquals (5, panel.ostage);
      click ("< Назад");
      assertEquals (3, panel.ostage);
   }

   static String read (File f) throws Exception {
      return new String (Files.readAllBytes (f.toPath ()), "UTF-8");
   }

   @Test
   public void nextOnTheReadyScreenInstalls () throws Exception {
      File app = tmp.newFolder ("app");
      toShortcuts (app);
      click ("Далее >");
      // The group name decides the programs subfolder where the link is expected
      // (Tools/cfg99.lnk).
      panel.pmg_lg.setText ("Tools");
      click ("Далее >");
      // Records any thread other than the event thread that marks a component dirty during the
      // install; assertNull below expects the copy thread to update the UI only through the event
      // thread.
      RepaintManager.setCurrentManager (new RepaintManager () {
	 public void addDirtyRegion (JComponent c, int x, int y, int w, int h) {
	    if (!SwingUtilities.isEventDispatchThread ()) offEdt = Thread.currentThread ();
	    super.addDirtyRegion (c, x, y, w, h);
	 }
      });
      try {
	 click ("Далее >");
	 ((Thread) panel.copy_pt).join (60000);
	 // Lets UI updates queued by the copy thread run before the screen and counters are checked.
	 SwingUtilities.invokeAndWait (() -> {});
      }
      finally {
	 // Null puts the default repaint manager back for later tests.
	 RepaintManager.setCurrentManager (null);
      }
      assertNull (offEdt);
      assertEquals (0, panel.errors);
      assertNotNull (find (panel, "Установка программы прошла успешно"));
      assertArrayEquals (Installer.jar.getResource ("pkg/cfg99.exe"), Files.readAllBytes (new File (app, "cfg99.exe").toPath ()));
      // jstart.cfg is expected to hold the running JVM's java.home followed by CRLF.
      assertEquals (System.getProperty ("java.home") + "\r\n", read (new File (app, "jstart.cfg")));
      assertTrue (new File (jre, "lib/comm.jar").isFile ());
      assertTrue (new File (jre, "lib/javax.comm.properties").isFile ());
      assertTrue (new File (jre, "bin/win32com.dll").isFile ());
      // The expected link text is the target path ending in \cfg99.exe on one line, then the app
      // folder on the next.
      String link = new StringBuffer (app.getPath ()).append ("\\cfg99.exe\n").append (app.getPath ()).append ("\n").toString ();
      assertEquals (link, read (new File (desktop, "cfg99.lnk")));
      assertEquals (link, read (new File (programs, "Tools/cfg99.lnk")));
   }

   // the dialog that the copy thread opens, once it shows
   static JDialog dialog () throws Exception {
      // Polls up to 100 times at 100 ms intervals, about 10 seconds, for a showing JDialog, and
      // returns null if none appears.
      for (int i = 0; i < 100; i++, Thread.sleep (100))
	 for (Window w : Window.getWindows ())
	    if (w instanceof JDialog && w.isShowing ()) return (JDialog) w;
      return null;
   }

   @Test
   public void clearAsksBeforeDeletingWhatTheFolderHolds () throws Exception {
      File app = tmp.newFolder ("app");
      File notes = new File (app, "notes.txt");
      JarResources.writeBlk ("notes".getBytes (), notes.getPath ());
      new File (app, "data").mkdir ();
      JarResources jar = Installer.jar;
      // Serves a short script in place of pkg/files.txt; every other name still comes from the
      // real jar.
      Installer.jar = new JarResources () {
	 public byte[] getResource (String name) {
	    return name.equals ("pkg/files.txt") ? "clear files 1 mkdir data copy cfg99.exe".getBytes () : super.getResource (name);
	 }
      };
      try {
	 toShortcuts (app);
	 click ("Далее >");
	 click ("Далее >");
	 click ("Далее >");
	 JDialog d = dialog ();
	 assertNotNull (d);
	 // Declines the deletion by pressing the dialog's "Нет" button.
	 SwingUtilities.invokeAndWait (() -> ((AbstractButton) find (d, "Нет")).doClick ());
	 ((Thread) panel.copy_pt).join (10000);
      }
      finally {
	 // Installer.jar is static, so the real jar is put back even if the test fails.
	 Installer.jar = jar;
      }
      // Declining keeps notes.txt intact, while the rest of the script still runs without errors
      // and copies cfg99.exe.
      assertEquals ("notes", read (notes));
      assertEquals (0, panel.errors);
      assertTrue (new File (app, "cfg99.exe").isFile ());
   }
}
