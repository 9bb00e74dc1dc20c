/*
 * Carries one venue from a venue search: its name, its address, its position as latitude and
 * longitude strings, its categories and a description, all set through plain accessors. Identity
 * rests on name, address, lat and lng alone. Two venues that differ only in categories or
 * description therefore compare equal and hash alike.
 */
package cc.component.types;

import java.util.ArrayList;
import java.util.Objects;

/**
 * A venue found by the venue server. Two venues are the same when their
 * name, address and position are.
 */
public class MobisVenue {
	private String name;
	private String address;
	private String lat;
	private String lng;
	private ArrayList<MobisVenueCategory> categories;
	private String description;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public ArrayList<MobisVenueCategory> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<MobisVenueCategory> categories) {
		this.categories = categories;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean equals(Object o) {
		// Null and objects of other types fail the instanceof test, so equals(null) is false;
		// Objects.equals lets two null fields match.
		if (!(o instanceof MobisVenue)) {
			return false;
		}
		MobisVenue v = (MobisVenue) o;
		return Objects.equals(name, v.name) && Objects.equals(address, v.address)
				&& Objects.equals(lat, v.lat) && Objects.equals(lng, v.lng);
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, so equal venues always give the same
		// hash code.
		return Objects.hash(name, address, lat, lng);
	}
}
