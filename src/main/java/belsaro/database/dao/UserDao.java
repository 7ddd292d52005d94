/*
 * Reads, creates and deletes user rows identified by email, each call opening its own connection
 * from the injected DataSource. findUserByEmail maps one row into a User and signals absence with
 * NoResultException. saveUser reuses it as an existence check, so an existing email stops the
 * insert with EntryAlreadyExistsException. It then hashes the plaintext password and writes hash
 * and salt to separate columns. SQL failures send an error mail and are rethrown as
 * OperationFailedException.
 */
package belsaro.database.dao;

import com.google.inject.Inject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import belsaro.database.data.User;
import belsaro.database.exceptions.EntryAlreadyExistsException;
import belsaro.database.exceptions.NoResultException;
import belsaro.database.sql.SQLProvider;
import belsaro.exceptions.OperationFailedException;
import belsaro.utils.HashUtils;
import belsaro.utils.MailSender;
import belsaro.utils.data.HashSaltPair;
import belsaro.utils.sql.SqlOperator;
import belsaro.utils.sql.SqlStatementBuilder;

public class UserDao implements IUserDao {
	public static final String SQL_SELECT_BY_EMAIL = "dao/user/select_by_email";
	

	@Inject
	public UserDao(DataSource dataSource, SQLProvider sqlProvider) {
		this.dataSource = dataSource;
		this.sqlProvider = sqlProvider;
	}

	
	private DataSource dataSource;
	private SQLProvider sqlProvider;


	@Override
	public User findUserByEmail(String email) throws OperationFailedException, NoResultException {
		try (Connection conn = this.dataSource.getConnection()) {
			
			PreparedStatement ps = conn.prepareStatement(this.sqlProvider.getSql(SQL_SELECT_BY_EMAIL));
			ps.setString(1, email);
			ResultSet result = ps.executeQuery();
			
			// Only the first row is used; the four columns are read by name and passed to the User
			// constructor in the order kundennummer, email, hash, salt.
			if (!result.next()) {
				throw new NoResultException("No user with email " + email);
			} else {
				String resultKundennummer = result.getString(result.findColumn("kundennummer"));
				String resultEmail = result.getString(result.findColumn("email"));
				String resultPasswdHash = result.getString(result.findColumn("passwd_hash"));
				String resultPasswdSalt = result.getString(result.findColumn("passwd_salt"));

				return new User(resultKundennummer, resultEmail, resultPasswdHash, resultPasswdSalt);
			}
		} catch (SQLException e) {
			MailSender.sendErrorMail("Could not find user by email " + email + " " + e.toString());
			throw new OperationFailedException("Could not find user by email " + email, e);
		}
	}
	
	@Override
	public void saveUser(User user, String plaintextPassword) throws OperationFailedException, EntryAlreadyExistsException {
		try (Connection conn = this.dataSource.getConnection()) {
			// Check if user with email already exists
			try {
				// findUserByEmail either returns a User or throws, so a returned value means the
				// email is taken; absence arrives as the NoResultException caught below, which
				// lets the insert go ahead, while an OperationFailedException propagates.
				User checkUser = this.findUserByEmail(user.getEmail());
				if (checkUser != null) {
					throw new EntryAlreadyExistsException();
				}
			} catch (NoResultException ex) {
				// Intended
			}

			PreparedStatement ps;
			// hash password
			HashSaltPair hashedPassword = HashUtils.hashPassword(plaintextPassword);
			
			// The column order here fixes the binding order of the four setString calls below.
			String SQL = "INSERT INTO users(kundennummer,email,passwd_hash,passwd_salt) VALUES(?,?,?,?);";

			ps = conn.prepareStatement(SQL);
			ps.setString(1, user.getKundennummer());
			ps.setString(2, user.getEmail());
			ps.setString(3, hashedPassword.getHash());
			ps.setString(4, hashedPassword.getSalt());
			ps.execute();
			ps.close();
		} catch (SQLException e) {
			MailSender.sendErrorMail("Could not saveAndUpdateLagerbestand user " + e.toString());
			throw new OperationFailedException("Could not saveAndUpdateLagerbestand user", e);
		}
	}
	
	@Override
	public void deleteUser(String email) throws OperationFailedException {
		try (Connection conn = this.dataSource.getConnection()) {
			// Prepare statement
			PreparedStatement ps = new SqlStatementBuilder(SqlStatementBuilder.StatementType.DELETE, "users")
						.addEqualsConstraint("email", email, SqlOperator.AND)
						.build(conn);
			
			// The statement was built as a DELETE on users with one equality constraint on email;
			// whether any row matched is not checked.
			ps.execute();
		} catch (SQLException e) {
			MailSender.sendErrorMail("Could not delete user with email " + email + " " + e.toString());
			throw new OperationFailedException("Could not delete user with email " + email, e);
		}
	}
	
}
