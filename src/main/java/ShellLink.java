/**
 * Native desktop and Start menu link creators, backed by a library loaded when the class is
 * initialized.
 */
public class ShellLink {
   static {
      Installer.jar.loadLib ("ShellLink");
   }

   public native static void createDesktopLink (String workingDir, String targetPath, String linkName);

   public native static void createProgManLink (String workingDir, String targetPath, String linkName);
}
