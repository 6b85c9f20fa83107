import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
* главный класс установщика
*/
public class Installer {

  /**
  * тут хранятся ресурсы JAR - файлов
  */
  static JarResources jar = new JarResources();
  static JFrame frame;
  static InstallerPanel panel;

  static Settings pkg;
  /**
  * показывает информационное сообщение
  */

  public static void showInfo(String msg){
    JOptionPane.showMessageDialog(Installer.frame,msg,
    "Установка...",JOptionPane.INFORMATION_MESSAGE,null);
  }

  /**
  * задаёт вопрос да/нет и получает ответ
  */

  public static boolean askYN(String msg){
    Object[] options = {"Да", "Нет"};
    int n = JOptionPane.showOptionDialog(Installer.frame,msg,
    "Установка...",
    JOptionPane.YES_NO_OPTION,
    JOptionPane.QUESTION_MESSAGE,
    null,
    options,
    options[0]);

    // Closing the dialog without choosing returns CLOSED_OPTION, which counts as "no" here.
    if (n==JOptionPane.YES_OPTION) return true;
    else return false;
  }




  /**
  *  Create the GUI and show it.  For thread safety,
  *  this method should be invoked from the
  *  event-dispatching thread.
  */
  private static void createAndShowGUI() {
    //Create and set up the window.
    frame = new JFrame("Установка...");
    // Closing the window ends the whole installer process.
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

    //Add content to the window.
    panel = new InstallerPanel(frame);
    panel.setOpaque(true); 
    frame.setContentPane(panel);

    //Display the window.
    frame.setPreferredSize(new Dimension(640,480));
    frame.setSize(640,480);
    frame.setResizable(false);
    // A null argument centres the window on screen. It comes after setSize so the final size is
    // used.
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);

    frame.setIconImage(jar.getImage("images/installer.gif"));
    frame.toFront();
  }


  public static void main(String[] args) {

    // Exits before any settings are loaded or any window is built.
    if (!Version.check()){
      showInfo("Не подходящая версия Java Virtual Machine...");
      System.exit(0);
    }

    // Settings are loaded on the main thread before the GUI job is queued, so pkg is already
    // filled when the panel is created.
    pkg = new Settings("pkg/pkg.xml");
    pkg.loadFromJar();

    //schedule a job for the event-dispatching thread:
    //creating and showing this application's GUI.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        createAndShowGUI();
      }
    });

  }


  /**
   * Writes fixed package settings and saves them. pkg must already be set by main.
   */
  public static void make(){
    pkg.setSetting("title_image","s99.gif");
    pkg.setSetting("title","Конфигуратор Сигнал-99");
    pkg.setSetting("welcome","welcome.txt");
    pkg.setSetting("license","license.txt");
    pkg.setSetting("path","c:\\cfg99");
    pkg.save();

  }


  public static void test(){
    ShellStuff s = new ShellStuff();
    System.out.println("desktop = "+s.getDesktopPath());
    System.out.println("programs= "+s.getProgramsPath());
  }

}
