package cc.component.types;

/**
 * A venue category (Foursquare's name and id).
 */
public class MobisVenueCategory {
	private String name;
	private String id;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
