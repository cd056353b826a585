package br.com.alvonia.tc.server.customer.midia504;

public class StoreTerminalImage {
	//caminho e nome do arquivo de imagem
	private String[] path= new String[10];
	private String[] fileName= new String[10];
	
	
	//flag para sinalizar se existe a possibilidade de uma pre-imagem 
	private boolean preImage;
	
	/**
	 * retorna o caminho com base no nome do arquivo
	 * se existir, retorna o caminho se não
	 * null;
	 * @param value
	 * @return String
	 */
	public String getPath(String value )
	{
		// Names are not kept unique; with duplicates the first matching slot wins.
		for(int i=0 ; i < fileName.length;i++)
		{
			if( this.fileName[i]!= null)
				if( this.fileName[i].equals(value))
					return this.path[i];
		}
		return null;
	}

	/**
	 * @return if true caso seja inserido um novo endereço de Path , se não false
	 * pega e adiciona o caminho ao array e o nome ao array;
	 * @param value , caminho do diretório
	 * @param name , nome do aquivo de imagem
	 * @return boolean
	 */
	public boolean setPath(String value, String name )
	{
		
		for(int i=0 ; i < this.path.length;i++)
		{
			// A null path marks a free slot, so slots emptied by deleteFile are reused before the
			// arrays grow.
			if( this.path[i]== null)
				{
				this.path[i]=value;
				this.fileName[i]=name;
				return true;
				}
			else
			{
				// When the last slot is taken the arrays grow by 3, and since the loop re-reads
				// path.length it goes on into the new empty slot, so a full store still accepts
				// the entry.
				if (i== (this.path.length -1) )
					this.resize();
			}
			
		}
		return false;
	}

	/**
	 * 
	 * metodo utilizado para fazer o ajuste do array de String
	 * quando todas as posições estão ocupadas, os arrays
	 * ganham mais 3 posições
	 */
	private void resize() 
	{
		// Both arrays always keep the same length so index i pairs a path with its name.
		String pathN[]= new String[this.path.length+3];
		String nameN[]= new String[this.fileName.length+3];
		for(int i=0;i< this.path.length;i++)
		{
			pathN[i]=this.path[i];
			nameN[i]=this.fileName[i];
		}
		this.fileName=nameN;
		this.path=pathN;
	}

	
	/**
	 * retorna uma string com todos os caminhos;
	 * @return String
	 */
	public String listAllPath()
	{
		String aux ="";
		for(int i=0 ; i < this.path.length;i++)
		{
			if( this.path[i]!= null)
				aux = aux + this.path[i]+"\n";
		}
		return aux;
	}
	
	/**
	 * retorna uma string com todos os nomes de arquivos;
	 * @return String
	 */
	public String listAllName()
	{
		String aux ="";
		for(int i=0 ; i < this.fileName.length;i++)
		{
			if( this.fileName[i]!= null)
				aux = aux + this.fileName[i]+"\n";
		}
		return aux;
	}
	
	
	/**
	 * Clears only the first slot whose name matches; returns false if no name matches.
	 */
	public boolean deleteFile(String value)
	{
		for(int i=0 ; i < this.fileName.length;i++)
		{
			if( this.fileName[i] != null)
				if( this.fileName[i].equals(value) )
		{
				this.fileName[i] = null;
				this.path[i] = null;
			return true;
		}
		}
		return false;
	}
}
