// Stand-in for the game (Minecraft 1.19), a host that is not rebuilt: a crash report.
import java.util.Date;

public class o {
	private final String title;

	public o(String title) {
		this.title = title;
	}

	public String e() {
		StringBuilder report = new StringBuilder();
		report.append("---- Minecraft Crash Report ----\n");
		report.append("Time: ");
		report.append(new Date());
		report.append("\n");
		report.append("Description: ");
		report.append(title);
		return report.toString();
	}
}
