/*
 * Holds the running state of one record export: a stack of the record id and mapping path being
 * processed, the SQL key values produced for each table, and a message log. Callers wrap work on
 * each node in enter and exit, so every message logged in between carries the innermost id and
 * path. getResult looks up results stored by putResult and falls back to a fixed name from
 * tableNames. Results flagged as exported are also kept apart for getExportedResults. close marks
 * the session DONE and closes the log file.
 */
package app.utils.sqlexport.mongomappings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.veltavio.tosql.SqlValue;
import t3.veltavio.tosql.ValueConverter;
import app.utils.Marker;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import t3.utils.sqlexport.model.ColumnIndex;
import t3.utils.sqlexport.model.ColumnRef;
import t3.utils.sqlexport.model.TableRef;
import t3.utils.uuid.BsonUtils;

public class SqlRecordSession {

	/**
	 * Cap on messages kept in memory by each log; past it the oldest are dropped, but the counters
	 * and the log file still include every message.
	 */
	public static int maxLogEntries = 65536;
	private final String name;
	private State state;
	private Log log;
	/**
	 * Each entry holds a record id as first and a dotted mapping path as second; the top is the
	 * innermost node entered.
	 */
	private Deque< StringPair > pathStack;
	private final Map< TableRef, ColumnIndex > resultsByNode;
	private final Map< TableRef, ColumnIndex > exportedResults = new HashMap<>();
	private final Map< String, String > tableNames;

	public SqlRecordSession( String name, Map< String, String > tableNames ) {
		this.name = name;
		this.state = State.INITIALIZED;
		this.log = new Log( this );
		this.pathStack = new ArrayDeque<>();
		this.resultsByNode = new HashMap<>();
		this.tableNames = tableNames;
	}

	public SqlRecordSession( String name, File logFile, Map< String, String > tableNames ) {
		this.name = name;
		this.state = State.INITIALIZED;
		this.log = new Log( this, logFile );
		this.pathStack = new ArrayDeque<>();
		this.resultsByNode = new HashMap<>();
		this.tableNames = tableNames;
	}

	public void close() {
		this.state = State.DONE;
		this.log.close();
	}

	public String getName() {
		return name;
	}

	public State getState() {
		return state;
	}

	public void setState( State state ) {
		this.state = state;
	}

	public Log getLog() {
		return log;
	}

	protected String getCurrentPath() {
		if( this.pathStack.isEmpty() ) return null;
		return this.pathStack.peek().second;
	}

	protected String getCurrentValue() {
		if( this.pathStack.isEmpty() ) return null;
		return this.pathStack.peek().first;
	}

	/**
	 * A stored result wins. Otherwise a table listed in tableNames yields an index holding the
	 * mapped name as a value of the primary key's type, and an unknown table gives null.
	 */
	public ColumnIndex getResult( TableRef from, ColumnRef fromPrimaryKey ) {
		if( resultsByNode.containsKey( from ) ) return resultsByNode.get( from );
		if( tableNames.containsKey( from.getName() ) ) {
			return ColumnIndex.of(
				new SqlValue( fromPrimaryKey.getType(), tableNames.get( from.getName() ) ),
				fromPrimaryKey
			);
		}
		return null;
	}

	public void putResult( TableRef from, ColumnIndex to, boolean exported ) {
		resultsByNode.put( from, to );
		// Exported results stay in resultsByNode as well, so getResult sees both kinds.
		if( exported ) exportedResults.put( from, to );
	}

	public Map< TableRef, ColumnIndex > getExportedResults() {
		return exportedResults;
	}

	/**
	 * The pushed path is null unless f is a FieldMapping. The id is inherited from the enclosing
	 * entry unless node is a DocumentField2, whose id is turned into display text. Each call must
	 * be matched by exactly one exit, since exit on an empty ArrayDeque throws
	 * NoSuchElementException.
	 */
	public void enter( Copyable f, DocumentField node ) {
		state = State.RUNNING;
		String p = null;
		if( f instanceof FieldMapping fieldMapping ) p = fieldMapping.getQualifiedName( "." );
		String v = getCurrentValue();
		if( node instanceof DocumentField2 rnode ) v = BsonUtils.toDisplayString( ValueConverter.unwrap( rnode.getIdField() ) );
		this.pathStack.push( new StringPair( v, p ) );
	}

	public void exit() {
		this.pathStack.pop();
	}

	public enum State implements Marker {
		INITIALIZED,
		RUNNING,
		DONE
		;

	}

	/**
	 * Keeps the newest messages in memory and running totals by type. When a file is open it also
	 * writes every message to the file, one line each.
	 */
	public static class Log {

		private final SqlRecordSession session;
		private final List< Message > messages;
		private PrintWriter fileWriter = null;
		private long messageCount;
		private long [ ] countByType;

		public Log( SqlRecordSession session ) {
			this.session = session;
			this.messages = new LinkedList<>();
			this.messageCount = 0;
			// One counter per Message.Type, indexed by ordinal.
			this.countByType = new long[ Message.Type.values().length ];
		}

		public Log( SqlRecordSession session, File outputLog ) {
			this.session = session;
			this.messages = new LinkedList<>();
			this.messageCount = 0;
			this.countByType = new long[ Message.Type.values().length ];
			if( outputLog != null ) {
				openFile( outputLog );
			}
		}

		private void openFile( File outputLog ) {
			// Parent directories are created first. If the file still cannot be opened, the error
			// is logged, fileWriter stays null and the log works in memory only.
			if( outputLog.getParentFile() != null ) outputLog.getParentFile().mkdirs();
			try {
				fileWriter = new PrintWriter( new BufferedWriter( new FileWriter( outputLog ) ) );
			}
			catch( IOException ex ) {
				Logger.error( "Failed to write to export log" );
			}
		}

		public long getMessageCount() {
			return messageCount;
		}

		public long getWarningCount() {
			return countByType[ Message.Type.WARNING.ordinal() ];
		}

		public List< Message > getMessages() {
			return messages;
		}

		public void info( String message ) {
			log( Message.Type.INFO, message );
		}

		public void warning( String message ) {
			log( Message.Type.WARNING, message );
		}

		public void error( String message ) {
			log( Message.Type.ERROR, message );
		}

		private void log( Message.Type type, String message ) {
			// Trimming, appending and counting happen as one step under the lock; the id and path
			// are read from the session's stack at the moment of logging.
			synchronized( this ) {
				// Trimming runs before the add, so the list never grows past maxLogEntries; if the
				// cap was lowered since the last call, several entries go at once.
				while( this.messages.size() >= maxLogEntries ) {
					this.messages.remove( 0 );					// Discard old values
				}
				String value = session.getCurrentValue();
				String path = session.getCurrentPath();
				Message m = new Message( type, message, value, path );
				this.messages.add( m );
				this.messageCount++;
				this.countByType[ type.ordinal() ]++;
				writeToFile( m );
			}
		}

		private void writeToFile( Message m ) {
			// The writer is buffered without autoflush, so lines reach the file when the buffer
			// fills or when close flushes it.
			if( this.fileWriter != null ) this.fileWriter.println( m.toString() );
		}

		public void close() {
			if( this.fileWriter != null ) this.fileWriter.close();
		}


		public static class Message {

			private static final DateTimeFormatter timestampFormatter = DateTimeFormatter.ofPattern( "yyyy-MM-dd HH:mm:ss" ).withZone( ZoneId.systemDefault() );
			/**
			 * Padding width is the longest Type name, WARNING at 7 characters, so INFO is padded
			 * with three spaces; 10 is used only if the enum is empty.
			 */
			private static final int maxTypeNameLength = Arrays.stream( Type.values() ).map( Enum::name ).mapToInt( String::length ).max().orElse( 10 );

			private Type type;
			private Instant timestamp;
			private String message;
			private String value;
			private String path;

			public Message( Type type, String message, String value, String path ) {
				this.type = type;
				this.timestamp = Instant.now();
				this.message = message;
				this.value = value;
				this.path = path;
			}

			public Type getType() {
				return type;
			}

			public Instant getTimestamp() {
				return timestamp;
			}

			public String getMessage() {
				return message;
			}

			public String getValue() {
				return value;
			}

			public String getPath() {
				return path;
			}

			@Override
			public String toString() {
				StringBuilder builder = new StringBuilder();
				builder.append( timestampFormatter.format( timestamp ) );
				builder.append( " " );
				builder.append( StringUtils.rightPad( type.name(), maxTypeNameLength, ' ' ) );
				builder.append( " " );
				boolean written = false;
				if( value != null ) {
					builder.append( "'" + value + "'" );
					written = true;
				}
				if( path != null ) {
					if( written ) builder.append( ", " );
					builder.append( "'" + path + "'" );
					written = true;
				}
				if( written ) builder.append( ": " );
				builder.append( message );
				return builder.toString();
			}


			public enum Type implements Marker {
				INFO,
				WARNING,
				ERROR
				;

			}
		}
	}
}
