/*
 * Keeps, per owner object, a Group of five listener collections: SC501 command listeners keyed by
 * string id, SC504 ones keyed by short id, and connection, file-receive and file-send listeners.
 * Each register method looks up or creates the owner's Group and adds to one collection. Each
 * getAll method walks every Group and concatenates into a new list, so callers get a snapshot.
 * AbstractTcConnection.onClose reads the connection listeners this way, and
 * unregisterListenerGroup removes an owner's Group outright.
 */
package br.com.alvonia.tc.server.protocol;

import br.com.alvonia.tc.server.protocol.sc501.commands.AbstractSc501Command;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection.FileReceiveListener;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection.FileSendListener;
import br.com.alvonia.tc.server.protocol.sc504.commands.Tc504Command;
import br.com.alvonia.tc.server.util.ListenerMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry of listeners grouped by an owner object, so one owner can drop all of its listeners
 * with one call. The owner map is concurrent: connections register from the accept thread while
 * the event loop iterates it.
 */
public class ListenerGroup {

	private static ListenerGroup singleton;
	
	/**
	 * Created lazily on the first call and kept for the life of the class; there is no reset.
	 */
	public static ListenerGroup getInstance() {
		if (singleton == null) {
			singleton = new ListenerGroup();
		}
		return singleton;
	}
	
	/**
	 * One owner's listeners; the connection list is copy-on-write, while the file lists are plain
	 * linked lists.
	 */
	private static class Group {
		private final ListenerMap<String, CommandListener> listeners501 = new ListenerMap<>();
		private final ListenerMap<Short, CommandListener> listeners504 = new ListenerMap<>();
		private final List<ConnectionListener> connListeners = new CopyOnWriteArrayList<>();
		private final List<FileReceiveListener> fileReceiveListeners = new LinkedList<>();
		private final List<FileSendListener> fileSendListeners = new LinkedList<>();

		public ListenerMap<String, CommandListener> getListeners501() {
			return listeners501;
		}
		
		public ListenerMap<Short, CommandListener> getListeners504() {
			return listeners504;
		}
		
		public List<ConnectionListener> getConnListeners() {
			return connListeners;
		}

		public List<FileReceiveListener> getFileReceiveListeners() {
			return fileReceiveListeners;
		}

		public List<FileSendListener> getFileSendListeners() {
			return fileSendListeners;
		}

	}
	
	private final Map<Object, Group> listenerGroups = new ConcurrentHashMap<>();
	
	private ListenerGroup() {}
	
	/**
	 * Get-or-create: the first lookup stores an empty Group, so later calls for the same owner
	 * return that instance; a null owner makes ConcurrentHashMap throw NullPointerException.
	 */
	private Group getListenerGroup(Object groupCaller) {
		Group listenerGroup = listenerGroups.get(groupCaller);
		if (listenerGroup == null) {
			listenerGroup = new Group();
			
			listenerGroups.put(groupCaller, listenerGroup);
		}
		
		return listenerGroup;
	}
	
	private List<CommandListener> __getAllCommandListeners(short cmdId) {
		List<CommandListener> result = new LinkedList<>();
		for (Entry<Object, Group> entry : listenerGroups.entrySet()) {
			Group group = entry.getValue();
			result.addAll(group.getListeners504().getListeners(cmdId));
		}
		
		// Results merge every group in map order, so order across owners is not defined; the
		// 504 and connection lists are read-only copies.
		return Collections.unmodifiableList(result);
	}
	
	public List<CommandListener> getAllCommandListeners(Tc504Command command) {
		return __getAllCommandListeners(command.getId());
	}
	
	/**
	 * Returns the freshly built list itself, not a read-only view; changing it does not touch the
	 * registry.
	 */
	private List<CommandListener> __getAllCommandListeners(String cmdId) {
		List<CommandListener> result = new LinkedList<>();
		for (Entry<Object, Group> entry : listenerGroups.entrySet()) {
			Group group = entry.getValue();
			result.addAll(group.getListeners501().getListeners(cmdId));
		}
		
		return result;
	}
	
	public List<CommandListener> getAllCommandListeners(AbstractSc501Command command) {
		return __getAllCommandListeners(command.getId());
	}
	
	public List<ConnectionListener> getAllConnectionListeners() {
		List<ConnectionListener> result = new LinkedList<>();
		for (Entry<Object, Group> entry : listenerGroups.entrySet()) {
			Group group = entry.getValue();
			result.addAll(group.getConnListeners());
		}
		
		return Collections.unmodifiableList(result);
	}

	/**
	 * Same walk as the other getters, collected into an ArrayList and wrapped read-only.
	 */
	public List<FileReceiveListener> getAllFileReceiveListeners() {
		List<FileReceiveListener> result = new ArrayList<>();
		for (Entry<Object, Group> entry : listenerGroups.entrySet()) {
			Group group = entry.getValue();
			result.addAll(group.getFileReceiveListeners());
		}

		return Collections.unmodifiableList(result);
	}

	public List<FileSendListener> getAllFileSendListeners() {
		List<FileSendListener> result = new ArrayList<>();
		for (Entry<Object, Group> entry : listenerGroups.entrySet()) {
			Group group = entry.getValue();
			result.addAll(group.getFileSendListeners());
		}

		return Collections.unmodifiableList(result);
	}

	/**
	 * The owner's listeners504 map is keyed by Short, so the short cmdId is boxed on the way in.
	 */
	public void registerSc504CommandListener(Object groupCaller,short cmdId, 
			CommandListener listener) {
		// Rejects the registry itself as owner; any other non-null object is accepted as a key.
		if (groupCaller == this) {
			throw new IllegalArgumentException(String.format("Group caller instance cannot be a %s instance", 
					Group.class.getName()));
		}
		getListenerGroup(groupCaller).getListeners504().addListener(cmdId, listener);
	}
	
	/**
	 * Same owner rule as the SC504 variant, keyed by the string id in listeners501.
	 */
	public void registerSc501CommandListener(Object groupCaller, String cmdId, 
			CommandListener listener) {
		if (groupCaller == this) {
			throw new IllegalArgumentException(String.format("Group caller instance cannot be a %s instance", 
					Group.class.getName()));
		}
		getListenerGroup(groupCaller).getListeners501().addListener(cmdId, listener);
	}
	
	/**
	 * Duplicates are filtered per owner only, by equals: the same listener under two owners is
	 * stored twice, getAllConnectionListeners returns it twice, and onClose reaches it twice.
	 */
	public void registerListener(Object groupCaller, ConnectionListener listener) {
		if (groupCaller == this) {
			throw new IllegalArgumentException(String.format("Group caller instance cannot be a %s instance", 
					Group.class.getName()));
		}

		List<ConnectionListener> listeners = getListenerGroup(groupCaller).getConnListeners();
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Same per-owner duplicate check as the connection variant.
	 */
	public void registerListener(Object groupCaller, FileReceiveListener listener) {
		if (groupCaller == this) {
			throw new IllegalArgumentException(String.format("Group caller instance cannot be a %s instance",
					Group.class.getName()));
		}

		List<FileReceiveListener> listeners = getListenerGroup(groupCaller).getFileReceiveListeners();
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void registerListener(Object groupCaller, FileSendListener listener) {
		if (groupCaller == this) {
			throw new IllegalArgumentException(String.format("Group caller instance cannot be a %s instance",
					Group.class.getName()));
		}

		List<FileSendListener> listeners = getListenerGroup(groupCaller).getFileSendListeners();
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/**
	 * Drops the owner's Group with everything in it; an unknown owner is a no-op, a null owner
	 * throws NullPointerException, and a later register for that owner starts from an empty Group.
	 */
	public void unregisterListenerGroup(Object groupCaller) {
		listenerGroups.remove(groupCaller);
	}
}
