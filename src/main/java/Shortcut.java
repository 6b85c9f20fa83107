/*
 * Runs external commands and builds paths to cfg99.exe in an install folder, passing them to
 * ShellLink for desktop and program-group links.
 */
import java.io.File;

public class Shortcut {
	/**
	 * Gives false on any exception, including interruption, but ignores the process exit code.
	 */
	public static boolean exec(String cmd) {
		Runtime r = Runtime.getRuntime();
		Process p = null;
		boolean result = true;
		try {
			p = r.exec(cmd);
			p.waitFor();
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	public static void createDeskTopLink(String path) {
		ShellLink.createDesktopLink(path,
			path + "\\cfg99.exe", "cfg99");
	}

	public static void createProgManLink(String programsPath,
			String path, String groupName) {
		if (programsPath.length() == 0) return;
		String groupPath = programsPath + "/" + groupName;
		File f = new File(groupPath);
		// The group folder must exist before the link is made.
		if (!f.exists() && !f.mkdir()) {
			Installer.showInfo("Не могу создать " + groupPath);
			return;
		}
		ShellLink.createProgManLink(path,
			path + "\\cfg99.exe", "\\" + groupName + "\\cfg99");
	}
}
