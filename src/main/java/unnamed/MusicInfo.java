/*
 * Holds the state of one track with plain getters and setters: name, source, singer, type,
 * position, duration, and loading and playing flags. It is Serializable, so it can travel in an
 * Intent or Bundle. Two instances count as equal when their source strings match, and hashCode
 * follows the source so that equal instances hash alike.
 */
package unnamed;

import java.io.Serializable;

public class MusicInfo implements Serializable
{
	private boolean isLoading;
	private String name;
	private String source;
	private int type;
	private boolean isLocal;
	private String musicSinger;
	private int position;
	private int druation;
	private boolean isPlaying;
	private int lastDuration;
	
	public boolean isLoading() {
		return isLoading;
	}
	public void setIsLoading(boolean isLoading) {
		this.isLoading = isLoading;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getLastDuration() {
		return lastDuration;
	}
	public void setLastDuration(int lastDuration) {
		this.lastDuration = lastDuration;
	}
	public boolean isPlaying() {
		return isPlaying;
	}
	public void setIsPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
	public int getDruation() {
		return druation;
	}
	public void setDruation(int druation) {
		this.druation = druation;
	}
	public boolean isLocal() {
		return isLocal;
	}
	public void setIsLocal(boolean isLocal) {
		this.isLocal = isLocal;
	}
	public String getMusicSinger() {
		return musicSinger;
	}
	public void setMusicSinger(String musicSinger) {
		this.musicSinger = musicSinger;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}
	
	@Override
	public boolean equals(Object o) {
		// Starts as true so the identical-reference case needs no assignment.
		boolean value = true;
		if (this==o) {
			
		}else if (o!=null&&o instanceof MusicInfo) {
			MusicInfo musicInfo = (MusicInfo)o;
			// Example: two objects that both have source "x" are equal even when their names
			// differ; with different sources the result falls back to reference identity.
			value = !musicInfo.getSource().equals(getSource())?super.equals(o):true;
			
		}else{
			value = super.equals(o);
		}
		return value;
	}
	
	@Override
	public int hashCode() {
		// A null source falls back to the identity hash, matching the identity fallback in equals.
		return source == null ? super.hashCode() : source.hashCode();
	}
}
