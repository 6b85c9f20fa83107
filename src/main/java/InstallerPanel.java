/*
 * Drives an eight-stage Swing installation wizard: welcome, license, target folder, shortcut
 * choices, Start menu group, ready, copying and done. Every Next or Back button calls setStage,
 * which checks the transition from the previous stage in ostage, may redirect it, and then
 * rebuilds the whole panel (header, buttons, stage body). At stage 6 a background copyThread runs
 * the command list in pkg/files.txt from the installer jar, writing under path and creating
 * shortcuts. When it finishes, it switches the wizard to stage 7 on the event thread. The choices
 * the user makes (path, pm_link, desktop_link, pmg_name, pmg_path) and the errors counter live in
 * fields that the stage panels and the copy thread share.
 */
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class InstallerPanel extends JPanel {
   /**
    * Stages are numbered 0 to 7; N_STAGES - 1 is the done stage, which gets an Exit button instead
    * of Cancel.
    */
   static final int N_STAGES = 8;
   // font definitions
   Font fnt = new Font ("Monospaced", Font.BOLD | Font.ITALIC, 24);
   Font fnt1 = new Font ("Sans Serif", Font.BOLD, 12);
   // main frame
   JFrame mainFrame;
   // main button
   JButton bn = null;
   /**
    * Failure count for the install, reset when copying starts and raised by the copy thread and
    * kill; donePanel reports success only when it is 0.
    */
   int errors;
   // path
   String path;
   // shortcuts
   boolean desktop_link = true;
   /**
    * When false, setStage skips the Start menu group stage (4) going both forward and back.
    */
   boolean pm_link = true;
   // PMGroup
   String pmg_name = "Сигнал-99";
   /**
    * Start menu folder found by getPrograms when stage 4 is built; it is handed to the Start menu
    * link creation after copying.
    */
   String pmg_path;
   // componnent
   JTextField path_tf;
   JButton path_bp;
   JCheckBox shorts_cb0;
   JCheckBox shorts_cb1;
   java.awt.List pmg_lb;
   JTextField pmg_lg;
   copyThread copy_pt;
   JProgressBar copy_pb;
   // stages to show buttons
   boolean backBtnVw[] = {false, true, true, true, true, true, false, false};
   boolean fwdBtnVw[] = {true, true, true, true, true, true, false, false};
   /**
    * Stage currently shown; setStage compares it with the requested stage to decide which checks
    * to run.
    */
   int ostage = 0;

   public InstallerPanel (JFrame parent) {
      mainFrame = parent;
      setStage (0);
   }

   // panel header
   private JPanel headerPanel () {
      // The header image is looked up in the jar under images/ plus the title_image setting.
      String icon = new StringBuffer ("images/").append (Installer.pkg.getSetting
	 ("title_image", "")).toString ();
      String title = Installer.pkg.getSetting ("title", "");
      JPanel p1 = new JPanel ();
      p1.setLayout (new FlowLayout (FlowLayout.LEFT));
      p1.add (new JLabel (Installer.jar.getImageIcon (icon)));
      JLabel lb = new JLabel (title);
      lb.setFont (fnt);
      lb.setHorizontalAlignment (SwingConstants.CENTER);
      p1.add (lb);
      return p1;
   }

   private JPanel welcomePanel () {
      JPanel p = new JPanel ();
      p.setBorder (BorderFactory.createTitledBorder (""));
      JTextArea ta = new JTextArea ();
      String wlc = new StringBuffer ("pkg/").append (Installer.pkg.getSetting ("welcome", "")).toString ();
      // The welcome text is a jar resource under pkg/, decoded from bytes with the platform
      // default charset.
      String wlc1 = new String (Installer.jar.getResource (wlc));
      ta.setFont (fnt1);
      ta.setText (wlc1);
      ta.setEditable (false);
      ta.setBackground (mainFrame.getBackground ());
      p.setLayout (new BorderLayout ());
      p.add (ta, BorderLayout.CENTER);
      return p;
   }

   // license
   private JPanel licensePanel () {
      JPanel p = new JPanel ();
      p.setBorder (BorderFactory.createTitledBorder ("Лицензионное соглашение"));
      JTextArea ta = new JTextArea ();
      String lc = new StringBuffer ("pkg/").append (Installer.pkg.getSetting ("license", "")).toString ();
      String lc1 = new String (Installer.jar.getResource (lc));
      ta.setEditable (false);
      ta.setText (lc1);
      JScrollPane sp = new JScrollPane (ta, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
					JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      JPanel op = new JPanel ();
      op.setLayout (new GridLayout (2, 1));
      JRadioButton rb0 = new JRadioButton ("Я принимаю");
      JRadioButton rb1 = new JRadioButton ("Я не принимаю");
      op.add (rb0);
      op.add (rb1);
      ButtonGroup bg = new ButtonGroup ();
      bg.add (rb0);
      bg.add (rb1);
      // Starts on "do not accept" and matches setStage disabling Next on stage 1, so Next is
      // enabled only while "accept" is chosen.
      rb1.setSelected (true);
      rb1.addActionListener (new ActionListener () {
	 public void actionPerformed (ActionEvent ae) {
	    // bn is this stage's Next button, because setStage builds the buttons before the stage
	    // body.
	    bn.setEnabled (false);
	 }
      });
      rb0.addActionListener (new ActionListener () {
	 public void actionPerformed (ActionEvent ae) {
	    bn.setEnabled (true);
	 }
      });
      JPanel op1 = new JPanel ();
      op1.setLayout (new BorderLayout ());
      op1.add (op, BorderLayout.NORTH);
      p.setLayout (new BorderLayout ());
      p.add (sp, BorderLayout.CENTER);
      p.add (op1, BorderLayout.EAST);
      return p;
   }

   // path
   private JPanel pathPanel () {
      // The setting is offered only until a path is chosen; going Back keeps the chosen one.
      if (path == null) path = Installer.pkg.getSetting ("path", "");
      JPanel p = new JPanel ();
      p.setBorder (BorderFactory.createTitledBorder ("Путь"));
      JLabel lb = new JLabel ("Папка ");
      path_tf = new JTextField (40);
      path_tf.setText (path);
      path_bp = new JButton ("...");
      path_bp.addActionListener (new ActionListener () {
	 public void actionPerformed (ActionEvent ae) {
	    String p = showOpenDir ();
	    // An empty result means the chooser was cancelled, so the current path is kept.
	    if (p.length () > 0) {
	       path = p;
	       path_tf.setText (p);
	    }
	 }
      });
      JPanel p1 = new JPanel ();
      p1.setLayout (new FlowLayout (FlowLayout.LEFT));
      p1.add (lb);
      p1.add (path_tf);
      p1.add (path_bp);
      p.setLayout (new BorderLayout ());
      p.add (new JLabel ("Выберите папку в которую будет установлена программа"), BorderLayout.NORTH);
      p.add (p1, BorderLayout.CENTER);
      return p;
   }

   private String showOpenDir () {
      JFileChooser chooser = new JFileChooser ();
      chooser.setCurrentDirectory (new File (System.getProperty ("user.dir")));
       chooser.setDialogTitle ("Папка для установки");
       chooser.setFileSelectionMode (JFileChooser.DIRECTORIES_ONLY);
       int returnVal = chooser.showOpenDialog (mainFrame);
       // Cancel, close or a dialog error all yield "", which the caller treats as no choice.
       if (returnVal != JFileChooser.APPROVE_OPTION) return "";
       return chooser.getSelectedFile ().getAbsolutePath ();
   }

   /**
    * Accepts an existing directory. A missing one is created, with its missing parents, only after
    * the user agrees. An existing plain file is rejected without a message.
    */
   private boolean checkPath () {
      // The text field wins over the chooser, because the user may have typed a path after
      // choosing.
      path = path_tf.getText ();
      File p = new File (path);
      if (p.exists () && p.isDirectory ()) return true;
      else if (!p.exists ()) {
	 if (!Installer.askYN (new StringBuffer (path).append (" не существует. Создать его ?").toString ()))
	    return false;
	 // mkdirs also creates any missing parent folders; failure is reported and keeps the wizard on
	 // the path stage.
	 if (!p.mkdirs ()) {
	    Installer.showInfo (new StringBuffer ("Не могу создать ").append (path).toString ());
	    return false;
	 }
	 return true;
      }
      else
	 return false;
   }

   private JPanel shortsPanel () {
      JPanel p = new JPanel ();
      p.setBorder (BorderFactory.createTitledBorder ("Ярлыки"));
      JPanel p1 = new JPanel ();
      shorts_cb0 = new JCheckBox ("Добавить в меню Пуск", pm_link);
      shorts_cb1 = new JCheckBox ("Добавить на рабочий стол", desktop_link);
      p1.setLayout (new GridLayout (2, 1));
      p1.add (shorts_cb0);
      p1.add (shorts_cb1);
      p.setLayout (new BorderLayout ());
      p.add (p1, BorderLayout.NORTH);
      return p;
   }

   private void getShorts () {
      // Stored in fields so that shortsPanel reopens with the same boxes ticked after Back, and so
      // the copy thread knows which links to make.
      pm_link = shorts_cb0.isSelected ();
      desktop_link = shorts_cb1.isSelected ();
      System.out.println ("pml = " + pm_link + " dtl=" + desktop_link);
   }

   private JPanel pmgPanel () {
      JPanel p = new JPanel ();
      p.setBorder (BorderFactory.createTitledBorder ("Меню пуск"));
      pmg_path = getPrograms ();
      // Without a Start menu folder the stage shows only a message; pmg_name keeps its previous
      // value.
      if (pmg_path.length () == 0) {
	 p.add (new JLabel ("Не могу определить путь к меню Пуск..."));
	 return p;
      }
      // pmg name
      pmg_lg = new JTextField ();
      pmg_lb = new java.awt.List (10, true);
      JPanel pmg_pan = new JPanel ();
      pmg_pan.setLayout (new GridLayout (2, 1));
      pmg_pan.add (pmg_lg);
      pmg_pan.add (new JLabel ("Группы меню Пуск"));
      File f = new File (pmg_path);
      File grps[] = f.listFiles ();
      for (int i = 0; i < grps.length; i++)
	 if (grps[i].isDirectory ())
	    pmg_lb.add (grps[i].getName ());
      pmg_lg.setText (pmg_name);
      p.setLayout (new BorderLayout ());
      p.add (pmg_pan, BorderLayout.NORTH);
      p.add (pmg_lb, BorderLayout.CENTER);
      // The list is created in multiple mode and switched to single selection before use.
      pmg_lb.setMultipleMode (false);
      pmg_lb.select (0);
      pmg_lb.addActionListener (new ActionListener () {
	 // java.awt.List fires this on double-click or Enter, so a single click does not change
	 // pmg_name.
	 public void actionPerformed (ActionEvent ae) {
	    int ix = pmg_lb.getSelectedIndex ();
	    String s = pmg_lb.getItem (ix);
	    pmg_lg.setText (s);
	    pmg_name = s;
	    System.out.println ("pmg_name = " + s);
	 }
      });
      return p;
   }

   /**
    * Tries the folder reported by ShellStuff first, then two Start Menu locations under user.home,
    * and returns "" when none exists.
    */
   private String getPrograms () {
      ShellStuff s = new ShellStuff ();
      String pt = s.getProgramsPath ();
      File f = new File (pt);
      if (f.exists ())
	 return pt;
      pt = new StringBuffer (System.getProperty ("user.home")).append
	 ("/Start Menu/Programs").toString ();
      f = new File (pt);
      if (f.exists ())
	 return pt;
      pt = new StringBuffer (System.getProperty ("user.home")).append
	 ("/Главное Меню/Программы").toString ();
      f = new File (pt);
      if (f.exists ())
	 return pt;
      return "";
   }

   private JPanel readyPanel () {
      JPanel p = new JPanel ();
      p.setBorder (BorderFactory.createTitledBorder (""));
      p.setLayout (new BorderLayout ());
      JTextArea ta = new JTextArea ("Все готово для установки");
      JTextArea ta1 = new JTextArea ("Для продолжения нажмите \"Далее\", для выхода из программы \"Отмена\"");
      ta.setFont (fnt1);
      ta.setEditable (false);
      ta.setBackground (mainFrame.getBackground ());
      ta1.setFont (fnt1);
      ta1.setEditable (false);
      ta1.setBackground (mainFrame.getBackground ());
      p.add (ta, BorderLayout.CENTER);
      p.add (ta1, BorderLayout.SOUTH);
      return p;
   }

   private JPanel copyPanel () {
      JPanel p = new JPanel ();
      p.setBorder (BorderFactory.createTitledBorder (""));
      p.setLayout (new BorderLayout ());
      JPanel p1 = new JPanel ();
      p1.setLayout (new GridLayout (2, 1));
      copy_pb = new JProgressBar (0, 100);
      copy_pb.setStringPainted (true);
      copy_pb.setString ("");
      JLabel lb = new JLabel ("Копирование файлов...");
      p1.add (lb);
      p1.add (copy_pb);
      p.add (p1, BorderLayout.NORTH);
      return p;
   }

   private void copyFiles (JPanel p) {
      // Starts copying on a separate thread so that the event thread stays free to repaint the
      // progress bar.
      copy_pt = new copyThread (this);
      copy_pt.start ();
   }

   // recursively deletes the contents of a directory
   private void kill (String s) {
      System.out.println ("kill " + s);
      File f = new File (s);
      File files[] = f.listFiles ();
      for (int j = 0; j < files.length; j++) {
	 if (files[j].isDirectory ()) kill (files[j].getAbsolutePath ());
	 if (!files[j].delete ()) {
	    Installer.showInfo (new StringBuffer ("Не могу удалить ").append (files[j].getAbsolutePath ()).toString ());
	    errors++;
	 }
      }
   }

   private static class copyThread extends Thread {
      final InstallerPanel owner;

      copyThread (InstallerPanel panel) {
	 owner = panel;
      }

      public void run () {
	 owner.errors = 0;
	 // A false result from CommApi.check counts as one error but does not stop the install.
	 if (!CommApi.check ()) owner.errors = owner.errors + 1;
	 byte b[];
	 // The command list is split on whitespace: "clear", "files N", "mkdir D", "copy F" and
	 // "jstart". Any other token is reported and skipped, and parsing continues with the token
	 // after it.
	 String s = new String (Installer.jar.getResource ("pkg/files.txt"));
	 StringTokenizer st = new StringTokenizer (s);
	 // n is the copy count used for the progress percentage; it starts at 1 so the division works
	 // even without a "files" line.
	 int n = 1;
	 int i = 0;
	 while (st.hasMoreTokens ()) {
	    String cmd = st.nextToken ();
	    if (cmd.equals ("clear")) {
	       // Files already in the folder are deleted only after the user agrees.
	       if (new File (owner.path).list ().length == 0 || Installer.askYN (new StringBuffer ("Папка ")
		  .append (owner.path).append (" не пуста. Удалить все файлы в ней ?").toString ()))
		  owner.kill (owner.path);
	       System.out.println ("clear");
	       continue;
	    }
	    if (cmd.equals ("files")) {
	       n = Integer.parseInt (st.nextToken ());
	       System.out.println ("n = " + n);
	       continue;
	    }
	    if (cmd.equals ("mkdir")) {
	       String d = st.nextToken ();
	       // mkdir creates only the last level, so a parent folder must come earlier in the list;
	       // an existing folder is left alone.
	       File f = new File (new StringBuffer (owner.path).append ("/").append (d).toString ());
	       if (!f.isDirectory () && !f.mkdir ()) {
		  Installer.showInfo (new StringBuffer ("Не могу создать ").append (owner.path).append ("/")
						.append (d).toString ());
		  owner.errors = owner.errors + 1;
	       }
	       System.out.println ("mk dir " + owner.path + "/" + d);
	       continue;
	    }
	    if (cmd.equals ("copy")) {
	       String file = st.nextToken ();
	       // With n = 4 the four copies show 0, 25, 50 and 75 percent; the bar never reaches 100
	       // before the done stage replaces it.
	       final int pbv = i++ * 100 / n;
	       // The bar is set on the event thread.
	       SwingUtilities.invokeLater (new Runnable () {
		  public void run () {
		     owner.copy_pb.setValue (pbv);
		     owner.copy_pb.setString (new StringBuffer ().append (pbv).append ("%").toString ());
		  }
	       });
	       b = Installer.jar.getResource (new StringBuffer ("pkg/").append (file).toString ());
	       // The jar entry pkg/F is written to path/F, so the relative layout in the list matches
	       // the installed one.
	       if (!JarResources.writeBlk (b, new StringBuffer (owner.path).append ("/").append (file).toString ())) {
		  Installer.showInfo (new StringBuffer ("Не могу скопировать ").append (file).toString ());
		  owner.errors = owner.errors + 1;
	       }
	       System.out.println ("pkg/" + file + " -> " + owner.path + "/" + file);
	       continue;
	    }
	    if (cmd.equals ("jstart")) {
	       // create jstart.cfg
	       String jpath = new StringBuffer (System.getProperty ("java.home")).append ("\r\n").toString ();
	       b = jpath.getBytes ();
	       if (!JarResources.writeBlk (b, new StringBuffer (owner.path).append ("/jstart.cfg").toString ())) {
		  Installer.showInfo ("Не могу создать jstart.cfg");
		  owner.errors = owner.errors + 1;
	       }
	       System.out.println ("jstart " + jpath);
	       continue;
	    }
	    Installer.showInfo (new StringBuffer ("Не известная команда ").append (cmd).toString ());
	 }
	 // shortcuts...
	 if (owner.desktop_link)
	    Shortcut.createDeskTopLink (owner.path);
	 if (owner.pm_link)
	    Shortcut.createProgManLink (owner.pmg_path, owner.path, owner.pmg_name);
	 // repaint after copying, on the event thread
	 SwingUtilities.invokeLater (new Runnable () {
	    public void run () {
	       // Swing components are changed only on the event thread; ostage is 6 here, so none of
	       // the transition checks in setStage apply.
	       owner.setStage (InstallerPanel.N_STAGES - 1);
	    }
	 });
      }
   }

   private JPanel donePanel () {
      JPanel p = new JPanel ();
      p.setBorder (BorderFactory.createTitledBorder (""));
      JLabel lb = new JLabel ();
      if (errors != 0)
	 lb.setText ("Во время установки программы возникли ошибки");
      else
	 lb.setText ("Установка программы прошла успешно");
      p.add (lb);
      return p;
   }

   private class StageListener implements ActionListener {
      int stage;
      int delta;

      public StageListener (int stage, int delta) {
	 // stage is fixed when the button is built, so a click always moves one step from the stage on
	 // which the button was shown.
	 this.stage = stage;
	 this.delta = delta;
      }

      public void actionPerformed (ActionEvent ae) {
	 setStage (stage + delta);
      }
   }

   private JPanel buttonsPanel (int stage) {
      int last_stage = InstallerPanel.N_STAGES - 1;
      JPanel p = new JPanel ();
      p.setLayout (new FlowLayout (FlowLayout.RIGHT));
      // back button
      if (backBtnVw[stage]) {
	 JButton bp = new JButton ("< Назад");
	 bp.addActionListener (new StageListener (stage, -1));
	 bp.setIcon (Installer.jar.getImageIcon ("images/prev.gif"));
	 p.add (bp);
      }
      // fwd button
      if (fwdBtnVw[stage]) {
	 bn = new JButton ("Далее >");
	 bn.addActionListener (new StageListener (stage, +1));
	 bn.setIcon (Installer.jar.getImageIcon ("images/next.gif"));
	 p.add (bn);
      }
      // cancel button
      JButton cb = new JButton (stage != last_stage ? "Отмена" : "Выход");
      // The action command tells the listener whether to exit at once (last stage) or to ask
      // first.
      cb.setActionCommand (stage != last_stage ? "cancel" : "exit");
      cb.setIcon (Installer.jar.getImageIcon ("images/exit.gif"));
      cb.addActionListener (new ActionListener () {
	 public void actionPerformed (ActionEvent ae) {
	    if (ae.getActionCommand ().equals ("exit"))
	       System.exit (0);
	    if (Installer.askYN ("Вы хотите прервать установку ?"))
	       System.exit (0);
	 }
      });
      p.add (cb);
      return p;
   }

   // change stage
   private void setStage (int stage) {
      // Leaving the path stage forward requires checkPath; on refusal the path stage is rebuilt,
      // showing the path just read from the field.
      if (ostage == 2 && stage == 3 && !checkPath()) {   // paths
		stage = 2;
      }
      // Leaving the shortcuts stage forward stores the check boxes and jumps over the group stage
      // when no Start menu link is wanted.
      if (ostage == 3 && stage == 4) {
	 getShorts ();
	 if (!pm_link)
	    stage = 5;
      }
      // The group name typed into the field is read on leaving the group screen with Next.
      if (ostage == 4 && stage == 5 && pmg_lg != null)
	 pmg_name = pmg_lg.getText ();
      // Going Back from the ready stage also jumps over the group stage when no Start menu link is
      // wanted.
      if (ostage == 5 && stage == 4) {
	 if (!pm_link)
	    stage = 3;
      }
      ostage = stage;
      // Every stage is rebuilt from scratch, so the component fields (path_tf, shorts_cb0, copy_pb
      // and so on) always refer to the stage most recently built.
      removeAll ();
      setLayout (new BorderLayout ());
      add (headerPanel (), BorderLayout.NORTH);
      add (buttonsPanel (stage), BorderLayout.SOUTH);
      JPanel p = null;
      switch (stage) {
	 case 0:
	    p = welcomePanel ();
	    break;
	 case 1:
	    p = licensePanel ();
	    break;
	 case 2:
	    p = pathPanel ();
	    break;
	 case 3:
	    p = shortsPanel ();
	    break;
	 case 4:
	    p = pmgPanel ();
	    break;
	 case 5:
	    p = readyPanel ();
	    break;
	 case 6:
	    p = copyPanel ();
	    break;
	 case 7:
	    p = donePanel ();
	    break;
	 default:
	    System.out.println ("stage = " + stage);
      }
      add (p, BorderLayout.CENTER);
      repaint ();
      revalidate ();
      // Next starts disabled on the license stage only; on stages 6 and 7 no Next is built, so bn
      // is still the previous stage's button and is not shown.
      bn.setEnabled (stage != 1);
      // Copying starts only after the copy panel is in place, so copy_pb exists before the thread
      // updates it.
      if (stage == 6) copyFiles (p);
   }
}
