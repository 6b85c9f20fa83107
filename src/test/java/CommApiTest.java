/*
 * Checks CommApi against a JRE home in a temporary folder, which it finds through the registry
 * file that WizardTest.registry writes and the "registry" system property names. One test expects
 * install to add only the files that are absent: it leaves an existing comm.jar untouched, copies
 * the DLL from the jar and still succeeds when run again.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommApiTest {
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder ();
   File jre;

   @Before
   public void registry () throws Exception {
      jre = tmp.newFolder ("jre");
      // One folder serves as desktop, programs and JRE home, since these tests look only at the
      // JRE home.
      System.setProperty ("registry", WizardTest.registry (tmp.getRoot (), jre, jre, jre).getPath ());
   }

   @Test
   public void installAddsOnlyTheMissingFiles () throws Exception {
      new File (jre, "lib").mkdir ();
      new File (jre, "bin").mkdir ();
      assertFalse (CommApi.isInstalled ());
      // A comm.jar alone is not enough to count as installed; its "own" content is checked after
      // install to show it was not overwritten.
      JarResources.writeBlk ("own".getBytes (), new File (jre, "lib/comm.jar").getPath ());
      assertFalse (CommApi.isInstalled ());
      assertTrue (CommApi.install ());
      assertTrue (CommApi.isInstalled ());
      assertEquals ("own", WizardTest.read (new File (jre, "lib/comm.jar")));
      assertArrayEquals (Installer.jar.getResource ("comm/win32com.dll"),
			 Files.readAllBytes (new File (jre, "bin/win32com.dll").toPath ()));
      // A second install on a complete JRE is still expected to report success.
      assertTrue (CommApi.install ());
   }

   @Test
   public void installFailsWhereTheJreHomeCannotBeWritten () {
      // no lib/ and bin/ to write into (root may write anywhere else)
      assertFalse (CommApi.install ());
      assertFalse (CommApi.isInstalled ());
   }
}
