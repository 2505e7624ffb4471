/*
 * Stand-in for the host company's framework class app.base.DAOException, which cannot be had:
 * the unchecked exception its DAOs throw.
 */
package app.base;

public class DAOException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public DAOException(String message) {
		super(message);
	}
}
