package br.com.alvonia.tc.server.protocol;

import br.com.alvonia.tc.server.protocol.sc501.commands.AbstractSc501Command;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection.FileReceiveListener;
import br.com.alvonia.tc.server.protocol.sc504.Sc504Connection.FileSendListener;
import br.com.alvonia.tc.server.protocol.sc504.commands.Tc504Command;
import br.com.alvonia.tc.server.util.ListenerMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Classe singleton que consolida uma coleção de grupos de listeners para eventos de comandos ou conexões.
 *
 * Todos os listeners registrados neste objeto são transmitidos quando determinados comandos ou eventos
 * ocorrem.
 *
 * Cada grupo é registrado informando a si mesmo em sua invocação para identificar seus listeners.
 *
 * ListenerGroup é um singleton porque deve conter a lista de todos os grupos de listeners registrados
 * pelos vários componentes do sistema.
 */
public class ListenerGroup
{
	/**
	 * Lazy creation is unsynchronized; the first getInstance call should happen on a single
	 * thread.
	 */
	private static ListenerGroup singleton;

	public static ListenerGroup getInstance()
	{
		if (singleton == null)
			singleton = new ListenerGroup();

		return singleton;
	}


	/**
	 * Listeners held for one caller, so a component can drop all of its own with one unregister
	 * call.
	 */
	private static class Group
	{
		private final ListenerMap<String, CommandListener> listeners501 = new ListenerMap<>();
        private final ListenerMap<Short, CommandListener> listeners504 = new ListenerMap<>();
        private final List<ConnectionListener> connListeners = new LinkedList<>();
		private final List<FileReceiveListener> fileReceiveListeners = new LinkedList<>();
		private final List<FileSendListener> fileSendListeners = new LinkedList<>();

		public ListenerMap<String, CommandListener> getListeners501()
		{
			return listeners501;
		}

		public ListenerMap<Short, CommandListener> getListeners504()
		{
			return listeners504;
		}

		public List<ConnectionListener> getConnListeners()
		{
			return connListeners;
		}

		public List<FileReceiveListener> getFileReceiveListeners() {
			return fileReceiveListeners;
		}

		public List<FileSendListener> getFileSendListeners() {
			return fileSendListeners;
		}
	}

    /**
     * Key is the caller object itself, using its equals and hashCode; two equal callers share a
     * group.
     */
    private final Map<Object, Group> listenerGroups = new HashMap<>();

	private ListenerGroup()
	{
	}

	/**
	 * Procura o grupo de listeners utilizando o chamador como MAP KEY.
	 * Se o grupo não existir, ele será criado e seu chamador registrado em MAP KEY.
	 *
	 * @param groupCaller
	 * @return
	 */
	private Group __getListenerGroup(Object groupCaller)
	{
		// Creates the group on first use, so lookups for registration never return null.
		Group group = listenerGroups.get(groupCaller);

		if (group == null)
		{
			group = new Group();
			listenerGroups.put(groupCaller, group);
		}

		return group;
	}

    /**
     * Consolida todos os listeners que devem ser chamados para um determinado código de comando.
     *
     * @param cmdId
     * @return
     */
    private List<CommandListener> __getAllCommandListeners(short cmdId)
    {
        List<CommandListener> result = new LinkedList<>();

        for(Entry<Object, Group> entry : listenerGroups.entrySet())
        {
            Group group = entry.getValue();
            result.addAll(group.getListeners504().getListeners(cmdId));
        }

        // Collects into a new list so callers can iterate while groups change; the result is
        // read-only.
        return Collections.<CommandListener>unmodifiableList(result);
    }

    /**
     * Consolida todos os listeners que serão transmitidos para um dada instância de comando.
     *
     * @param command
     * @return
     */
	public List<CommandListener> getAllCommandListeners(Tc504Command command)
	{
		return __getAllCommandListeners(command.getId());
	}

	/**
	 * Consolida todos os listeners que devem ser chamados para um determinado código de comando.
	 *
	 * @param cmdId
	 * @return
	 */
	private List<CommandListener> __getAllCommandListeners(String cmdId)
	{
		List<CommandListener> result = new LinkedList<>();

		for(Entry<Object, Group> entry : listenerGroups.entrySet())
		{
			Group group = entry.getValue();
			result.addAll(group.getListeners501().getListeners(cmdId));
		}

		// Unlike the other getters this list is modifiable, but it is a fresh copy so changes do
		// not reach the groups.
		return result;
	}

	/**
	 * Consolida todos os listeners que serão transmitidos para um dada instância de comando.
	 *
	 * @param command
	 * @return
	 */
	public List<CommandListener> getAllCommandListeners(AbstractSc501Command command)
	{
		return __getAllCommandListeners(command.getId());
	}

	/**
	 * Consolida todos os listeners de estados de conexão.
	 *
	 * @return
	 */
	public List<ConnectionListener> getAllConnectionListeners()
	{
		List<ConnectionListener> result = new LinkedList<>();

		for(Entry<Object, Group> entry : listenerGroups.entrySet())
		{
			Group group = entry.getValue();
			result.addAll(group.getConnListeners());
		}

		return Collections.<ConnectionListener>unmodifiableList(result);
	}

	public List<FileReceiveListener> getAllFileReceiveListeners() {
		List<FileReceiveListener> result = new ArrayList<>();

		for (Entry<Object, Group> entry : listenerGroups.entrySet())
		{
			Group group = entry.getValue();
			result.addAll(group.getFileReceiveListeners());
		}

		return Collections.<FileReceiveListener>unmodifiableList(result);
	}

	public List<FileSendListener> getAllFileSendListeners() {
		List<FileSendListener> result = new ArrayList<>();

		for (Entry<Object, Group> entry : listenerGroups.entrySet())
		{
			Group group = entry.getValue();
			result.addAll(group.getFileSendListeners());
		}

		return Collections.<FileSendListener>unmodifiableList(result);
	}

	/**
	 * Registra um listener específico.
	 *
	 * O groupCaller não pode ser uma instância de ListenerGroup.Group.
	 *
	 * @param groupCaller
	 * @param cmdId
	 * @param listener
	 */
    public void registerSc504CommandListener(Object groupCaller, short cmdId, CommandListener listener)
	{
		// Only rejects this singleton itself; any other object may act as a group key.
		if (groupCaller == this)
			throw new IllegalArgumentException(String.format("Group caller instance cannot be a %s instance", Group.class.getName()));

		// Duplicate handling for command listeners is left to ListenerMap, while the list-based
		// registrations below skip duplicates.
		__getListenerGroup(groupCaller).getListeners504().addListener(cmdId, listener);
	}

	/**
	 * Registra um listener específico.
	 *
	 * O groupCaller não pode ser uma instância de ListenerGroup.Group.
	 *
	 * @param groupCaller
	 * @param cmdId
	 * @param listener
	 */
	public void registerSc501CommandListener(Object groupCaller, String cmdId, CommandListener listener)
	{
		if (groupCaller == this)
			throw new IllegalArgumentException(String.format("Group caller instance cannot be a %s instance", Group.class.getName()));

		__getListenerGroup(groupCaller).getListeners501().addListener(cmdId, listener);
	}

	/**
	 * Registra um listener de estados de conexão.
	 *
	 * O groupCaller não pode ser uma instância de ListenerGroup.Group.
	 *
	 * @param groupCaller
	 * @param listener
	 */
	public void registerListener(Object groupCaller, ConnectionListener listener)
	{
		if (groupCaller == this)
			throw new IllegalArgumentException(String.format("Group caller instance cannot be a %s instance", Group.class.getName()));

		List<ConnectionListener> listeners = __getListenerGroup(groupCaller).getConnListeners();

		// A listener already in this caller's group is not added twice, but the same listener
		// under two callers is notified twice.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * Registra um listener de recebimento de arquivos.
	 *
	 * O groupCaller registrado não pode ser uma instância de ListenerGroup.Group.
	 *
	 * @param groupCaller
	 * @param listener
	 */
	public void registerListener(Object groupCaller, FileReceiveListener listener)
	{
		if (groupCaller == this)
			throw new IllegalArgumentException(String.format("Group caller instance cannot be a %s instance", Group.class.getName()));

		List<FileReceiveListener> listeners = __getListenerGroup(groupCaller).getFileReceiveListeners();

		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * Registra um listener de envio de arquivos.
	 *
	 * O groupCaller registrado não pode ser uma instância de ListenerGroup.Group.
	 *
	 * @param groupCaller
	 * @param listener
	 */
	public void registerListener(Object groupCaller, FileSendListener listener)
	{
		if (groupCaller == this)
			throw new IllegalArgumentException(String.format("Group caller instance cannot be a %s instance", Group.class.getName()));

		List<FileSendListener> listeners = __getListenerGroup(groupCaller).getFileSendListeners();

		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * Desregistra todo o grupo de listeners informado pelo groupCaller.
	 *
	 * @param groupCaller
	 */
	public void unregisterListenerGroup(Object groupCaller)
	{
		// Drops every kind of listener the caller registered; an unknown caller is ignored.
		listenerGroups.remove(groupCaller);
	}

}
