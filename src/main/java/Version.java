public class Version {

	public static boolean check() {

		// "Sun Microsystems Inc." on Sun's own JVMs, "Oracle Corporation" on its line today
		String vendor = System.getProperty("java.specification.vendor");
		System.out.println("Vendor = " + vendor);
		if (!vendor.startsWith("Sun") && !vendor.startsWith("Oracle")) return false;
		// Takes the first three characters, so "1.6.0_45" gives "1.6", parsed as 1.6.
		String versionString = System.getProperty("java.version").substring(0,3);
		double rev = Double.parseDouble(versionString);
		System.out.println("Version = " +rev);
		if (rev >= 1.5) return true;
		return false;
	}

}
