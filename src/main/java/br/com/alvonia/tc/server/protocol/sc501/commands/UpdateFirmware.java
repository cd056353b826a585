/*
 * Command with identifier "#updatefirmware" that adds no fields to AbstractEmptyCommand.
 */
package br.com.alvonia.tc.server.protocol.sc501.commands;

/**
 * Atualiza a versão da plataforma.
 * 
 */
public class UpdateFirmware extends AbstractEmptyCommand
{
	private static final long serialVersionUID = 1L;

	public UpdateFirmware()
	{
		super("#updatefirmware");
	}
}
