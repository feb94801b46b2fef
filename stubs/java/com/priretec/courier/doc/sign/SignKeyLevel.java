// Stand-in for the host platform's sign key of an organisation at a sign level (table OrgSignKeys).
package com.priretec.courier.doc.sign;

public class SignKeyLevel {

	private final SignKey key;
	private SignLevel level;
	private boolean blocked;

	public SignKeyLevel(SignKey key, SignLevel level) {
		this.key = key;
		this.level = level;
	}

	public SignKey getKey() {
		return key;
	}

	public SignLevel getLevel() {
		return level;
	}

	public void setLevel(SignLevel level) {
		this.level = level;
	}

	/**
	 * Ключ заблокирован: организация не подписывает им документы.
	 */
	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(boolean blocked) {
		this.blocked = blocked;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SignKeyLevel && ((SignKeyLevel) o).key.equals(key) && ((SignKeyLevel) o).level.equals(level);
	}

	@Override
	public int hashCode() {
		return key.hashCode() * 31 + level.hashCode();
	}

	/**
	 * "Уровень: ключ", например "руководитель: Иванов Иван Иванович".
	 */
	@Override
	public String toString() {
		return level.getName() + ": " + key.getName();
	}
}
