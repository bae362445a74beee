package cdata.jdbc.sendgrid;

import sendgridcore.ExceptionConverter;
import sendgridcore.LogicalConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * Wraps one physical connection and hands out a single logical connection over it. Registered
 * listeners are told of close and error events.
 */
public class SendGridPooledConnection implements PooledConnection {
	//Storage for all the listeners
	private final Vector<ConnectionEventListener> connectionEventListeners = new Vector<ConnectionEventListener>();
	private Connection physicalConnection;
	private Connection logicalConnection;

	SendGridPooledConnection(Connection connection) throws SQLException {
		this.physicalConnection = connection;
		logicalConnection = null;
	}

	@Override
	public Connection getConnection() throws SQLException {
		// If the physical connection was not set then fire the error event.
		if (physicalConnection == null) {
			// Firing the error event does not stop the method, so the logical connection below is
			// still created.
			fireConnectionEvent(2,
					new Exception("Invalid physical connection."));
		}
		// If the logical connection has not yet been created do so now.
		if (logicalConnection == null) {
			// The same logical connection is returned on every call until close() clears it.
			logicalConnection = new LogicalConnection(physicalConnection, this);
		}
		// Return the logical connection.
		return logicalConnection;
	}

	@Override
	public void addConnectionEventListener(ConnectionEventListener listener) {
		synchronized (connectionEventListeners) {
			connectionEventListeners.add(listener);
		}
	}

	@Override
	public void close() throws SQLException {
		synchronized (this) {
			// If there is an active logical connection then close it to prevent
			// the caller
			// from having a dangling handle.
			if (null != logicalConnection) {
				// The logical handle is closed before the physical connection it wraps.
				logicalConnection.close();
				logicalConnection = null;
			}
			// If there is an active physical connection then close it now.
			if (null != physicalConnection) {
				physicalConnection.close();
				physicalConnection = null;
			}
		}
		// Clear out the connection event listener vector.
		synchronized (connectionEventListeners) {
			// After close, later events reach no listener until new ones are added.
			connectionEventListeners.clear();
		}
	}

	@Override
	public void removeConnectionEventListener(ConnectionEventListener listener) {
		// Synchronize on the vector and then remove the event listener.
		synchronized (connectionEventListeners) {
			connectionEventListeners.remove(listener);
		}
	}

	@Override
	public void addStatementEventListener(StatementEventListener listener) {
		// This is an optional method it is not supported here.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public void removeStatementEventListener(StatementEventListener listener) {
		// This is an optional method it is not supported here.
		throw new UnsupportedOperationException("Not supported yet.");
	}

	// eventType: 1 = connection closed, 2 = connection error occurred
	public void fireConnectionEvent(int eventType, Exception cause) {
		// Synchronize on the Vector while it is iterated.
		synchronized (connectionEventListeners) {
			// Iterate over every listener and fire the event.
			for (int i = 0; i < connectionEventListeners.size(); i++) {
				// The size is re-read on every pass, so the loop follows listeners added or
				// removed from a callback on this thread, since the lock is reentrant.
				ConnectionEventListener l = connectionEventListeners
						.elementAt(i);

				if (l != null) {
					// Each listener gets its own event, with the cause converted to an
					// SQLException. Event types other than 1 and 2 notify nobody.
					ConnectionEvent ce = new ConnectionEvent(this, ExceptionConverter.toSQLException(cause));
					switch (eventType) {
					case 1: {
						l.connectionClosed(ce);
						break;
					}
					case 2: {
						l.connectionErrorOccurred(ce);
						break;
					}
					}
				}
			}
		}
	}
}
