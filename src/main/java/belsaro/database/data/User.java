package belsaro.database.data;

import belsaro.utils.HashUtils;

/**
 * A row of the "users" table. A user made by the customer import has no password hash until
 * UserDao.saveUser stores one.
 */
public class User {
	private String kundennummer;
	private String email;
	private String passwdHash;
	private String passwdSalt;

	public User(String kundennummer, String email) {
		this(kundennummer, email, null, null);
	}

	public User(String kundennummer, String email, String passwdHash, String passwdSalt) {
		this.kundennummer = kundennummer;
		this.email = email;
		this.passwdHash = passwdHash;
		this.passwdSalt = passwdSalt;
	}

	public String getKundennummer() {
		return kundennummer;
	}

	public String getEmail() {
		return email;
	}

	/**
	 * Hashes the plaintext with the stored salt and compares it with the stored hash. A user
	 * without a stored hash has no password.
	 */
	public boolean hasPassword(String plaintext) {
		if (passwdHash == null || passwdSalt == null || plaintext == null) {
			return false;
		}
		return passwdHash.equals(HashUtils.hashPassword(plaintext, passwdSalt));
	}
}
