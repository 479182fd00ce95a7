/*
 * Mutable data holder for a category's display settings; iconColor starts at -1.
 */
package app.model;

public class CategoryInfo {

	public String token;
	public String notes;
	public int backgroundColor;
	public int mode;
	public boolean accentDisabled;
	public int iconColor;

	public CategoryInfo() {
		this.iconColor = -1;
	}
}
