/*
 * Accepts terminal connections on TCP port 6500 on its own thread. Each accepted socket becomes a
 * started Terminal thread added to one list, which gettab and getList both return.
 */
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

public class Servidor extends Thread
{
    private ArrayList<Terminal> listaTerminais= new ArrayList<Terminal>();
    ServerSocket server= new ServerSocket(6500);
    
    Servidor() throws Exception{}
    
    public ArrayList<Terminal> gettab()
   {
       return this.listaTerminais;
   }

    @Override
    public void run(){

        while(true)
        {
            try
            {   
                // Blocks until a terminal connects. Accept errors are printed and the loop
                // continues forever.
                Socket cliente = server.accept();
                System.out.println("terminal conectado");
                
                Terminal terminal =  new Terminal(cliente);
                terminal.start();
                listaTerminais.add(terminal);
            }

            catch(Exception e)
               {
                System.out.println(e.getMessage());
                }
            }
        }
	public ArrayList<Terminal> getList(){
		
	return listaTerminais;
	}
		
	
}
