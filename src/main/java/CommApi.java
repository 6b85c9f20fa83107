/*
 * Checks whether the Java Communications API files (comm.jar, javax.comm.properties, win32com.dll)
 * exist under the JRE 1.5 home read from the Windows registry, and copies any missing ones from
 * resources bundled in the installer. check calls isInstalled, then install only when something is
 * absent; both paths start from getJREHome.
 */
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

public class CommApi{


  public static String getJREHome(){
    Hashtable folders = new Hashtable();

    // Registry values are gathered into the table first, so a lookup failure leaves it empty and
    // the method returns "" instead of throwing.
    try {
      Win32RegKey key = new Win32RegKey(Win32RegKey.HKEY_LOCAL_MACHINE,
      "SOFTWARE\\JavaSoft\\Java Runtime Environment\\1.5");

      Enumeration e = key.names();

      while (e.hasMoreElements()){
        String name = (String)e.nextElement();
        Object value = key.getValue(name);

        folders.put(name,value);
      }
    }

    catch(Win32RegKeyException e){}

    String s = (String)folders.get("JavaHome");
    return (s==null) ? "" : s;
  }

  public static boolean isInstalled(){
    String hs = getJREHome();
    // Without a JRE home nothing can be checked or installed, so the user is told and the program
    // quits.
    if (hs.length()==0){
      Installer.showInfo("Не найдена JRE 1.5...");
      System.exit(0);
    }

    File comm_jar = new File(hs+"/lib/comm.jar");
    File comm_prp = new File(hs+"/lib/javax.comm.properties");
    File comm_dll = new File(hs+"/bin/win32com.dll");

    if (comm_jar.exists()&&
    comm_prp.exists()&&
    comm_dll.exists()) return true;

    else return false;
  }

  public static boolean install(){
    // Each flag starts true so an existing file counts as success; only a failed write turns one
    // false.
    boolean r1=true, r2=true, r3=true;

    String hs = getJREHome();

    File comm_jar = new File(hs+"/lib/comm.jar");
    if (!comm_jar.exists()){
      byte[] b1 = Installer.jar.getResource("comm/comm.jar");
      r1 = JarResources.writeBlk(b1,hs+"/lib/comm.jar");
    }

    File comm_prp = new File(hs+"/lib/javax.comm.properties");
    if (!comm_prp.exists()){
      byte[] b2 = Installer.jar.getResource("comm/javax.comm.properties");
      r2 = JarResources.writeBlk(b2,hs+"/lib/javax.comm.properties");
    }

    File comm_dll = new File(hs+"/bin/win32com.dll");
    if (!comm_dll.exists()){
      byte[] b3 = Installer.jar.getResource("comm/win32com.dll");
      r3 = JarResources.writeBlk(b3,hs+"/bin/win32com.dll");
    }

    if (r1&&r2&&r3) return true;
    else return false;

  }


  /**
   * Prints progress to the console; a dialog appears only when installation fails.
   */
  public static boolean check(){
    if (isInstalled()){
      System.out.println("Comm api found...");
      return true;
    }
    System.out.println("Comm api not found...");

    if (install()){
      System.out.println("Comm api installed...");
      return true;
    }

    Installer.showInfo("Не могу установить Comm Api...");
    return false;
  }


}
