package app.model;

public class CategoryInfo {

	public String token;
	public String label;
	public int count;
	public int sortOrder;
	public boolean enabled;
	public int selectedIndex;

	public CategoryInfo() {
		this.selectedIndex = -1;
	}
}
