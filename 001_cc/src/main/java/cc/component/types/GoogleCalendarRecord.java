/*
 * Holds one calendar appointment as a plain mutable bean: an id, a title, a location and start and
 * end times. Each field is set and read through its own accessor with no checks, so until set the
 * id is zero and the rest are null.
 */
package cc.component.types;

import java.util.Date;

/**
 * An appointment of the user's calendar.
 */
public class GoogleCalendarRecord {
	private long id;
	private String title;
	private String location;
	private Date dateStart;
	private Date dateEnd;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public Date getDateStart() {
		return dateStart;
	}

	public void setDateStart(Date dateStart) {
		this.dateStart = dateStart;
	}

	public Date getDateEnd() {
		return dateEnd;
	}

	public void setDateEnd(Date dateEnd) {
		this.dateEnd = dateEnd;
	}
}
