/*
 * Serves one connected terminal on its own thread and holds that terminal's last reported
 * configuration for the GUI to read. run first performs a handshake: it sends "#ok", reads the
 * type and version, sends "#alwayslive" and expects "#alwayslive_ok". It then loops, treating each
 * socket read as one message. "#config02" replies are parsed into the public fields and counted.
 * Other messages starting with '#' are answered with a price lookup from Consulta. The GUI writes
 * commands through escreveSocket from its own thread while this thread reads.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.net.InetAddress;
import java.net.Socket;

import javax.swing.JOptionPane;

public class Terminal extends Thread
{
    private Socket sock;
    public InetAddress IP;
    private BufferedInputStream in;
    private BufferedOutputStream out;
    /**
     * Becomes true only after an exact "#alwayslive_ok"; any exception in the read loop clears it
     * and ends the loop.
     */
    private boolean conectado;
    private Consulta codigo;
    private String tipo;
    private String versao;

    private byte tamIpServ;
    public String ipServ;

    private byte tamIpTerm;
    public String ipTerm;
    
    private byte tamMask;
    public String Mask;

    private byte tamTxt1;
    public String txt1;

    private byte tamTxt2;
    public String txt2;

    private byte tamTxt3;
    public String txt3;

    private byte tamTxt4;
    public String txt4;

    public byte tempExib;

    // Counts the #config02 replies parsed; written after the fields, so a reader that sees the new
    // count also sees their values.
    public volatile int configRecebidas;
   
    /**
     * Only wraps the socket streams; nothing is sent until start() runs run().
     */
    Terminal(Socket sockCliente) throws Exception
    {
        sock= sockCliente;
        in= new BufferedInputStream (sock.getInputStream ());
        out= new BufferedOutputStream (sock.getOutputStream ());
        codigo= new Consulta();
        
    }
    /**
     * One read of at most 255 bytes is taken as a whole message. At end of stream read returns -1,
     * substring(0, -1) throws, and the caller's loop ends.
     */
    private String lerSocket() throws Exception
    {
            byte[] vetor = new byte[255];  //LEITURA DO TCP em Bytes
            int qtdLida = in.read (vetor); //Ler a qtd de bytes lida da conexão
            // The whole 255-byte buffer is decoded, and the substring keeps qtdLida characters,
            // which matches the bytes read when each byte decodes to one character.
            String comando=new String(vetor);//converte um vetor de bytes em string
            return comando.substring(0, qtdLida);
    }

    /**
     * Flushes on every call, so each command leaves as soon as it is written.
     */
    public void escreveSocket(String comando) throws Exception
    {
            byte[] vetor = comando.getBytes(); //transforma uma string em vetor de bytes
            out.write(vetor); // escreve no Bufffer de envio
            out.flush(); //Envia o Buffer da memória para a rede (Sob TCP/IP)
    }

    /*
     Retorna o ip do terminal e o tipo/versão de terminal.
     Ex. 192.168.0.1/PRO|aa.bb.cc 
     */
    public String toString()
    {
        // substring(1) drops the '/' that InetAddress.toString() puts before the address when no
        // host name is held.
        return IP.toString().substring(1)+"/"+tipo.toUpperCase()+"|"+versao; 
    }
    public void run()
    {

            IP= sock.getInetAddress();

            String comandoRecebido;

            try{   
                 this.escreveSocket("#ok");

                 comandoRecebido= lerSocket();

                 // The first character is skipped, so a reply like "#PRO|1.2" gives tipo "PRO" and
                 // versao "1.2". With no '|', indexOf is -1, substring throws and conectado stays
                 // false.
                 tipo=comandoRecebido.substring(1,comandoRecebido.indexOf('|'));

                 versao=comandoRecebido.substring(comandoRecebido.indexOf('|')+1);

                 this.escreveSocket("#alwayslive");

                 comandoRecebido= lerSocket();

                    // Only this exact reply starts the loop; otherwise run goes straight to
                    // finally and closes the socket.
                    if(comandoRecebido.compareTo("#alwayslive_ok")==0 )
                            conectado=true;

            }catch(Exception e){ System.out.println(e.getMessage());} 

            try
            {  
               while(conectado)
               {
                  comandoRecebido= lerSocket();

                  System.out.println(comandoRecebido);
                /* 
                    Ação ao receber uma resposta sobre o reinicio do software.
                 */

                   if(comandoRecebido.startsWith("#restartsoft_ok"))
                   {
                        System.out.println(comandoRecebido.substring(1));
                        // The dialog is shown from this thread, not the event thread.
                        JOptionPane.showMessageDialog(null, "Terminal Reiniciado" );

                   }
                /*
                    Ação ao receber uma mensagem de configuração e atribuir cada configuração a sua devida variavel.
                 */

                   else if(comandoRecebido.startsWith("#config02"))
                   {
                        // After the 9 characters of "#config02", each field is a length character
                        // (minus 48) followed by that many characters. For example, '9' at index 9
                        // gives ipServ = chars 10 to 18, and the next length sits at index 19.
                        tamIpServ=(byte)(comandoRecebido.charAt(9)-48);
                        ipServ=comandoRecebido.substring(10,10+tamIpServ);
                        System.out.println(ipServ);

                        tamIpTerm=(byte)(comandoRecebido.charAt(10+tamIpServ)-48);
                        ipTerm=comandoRecebido.substring(11+tamIpServ,11+tamIpServ+tamIpTerm);
                        System.out.println(ipTerm);

                        tamMask=(byte)(comandoRecebido.charAt(11+tamIpServ+tamIpTerm)-48);
                        Mask=comandoRecebido.substring(12+tamIpServ+tamIpTerm,12+tamIpServ+tamIpTerm+tamMask);
                        System.out.println(Mask);

                        tamTxt1=(byte)(comandoRecebido.charAt(12+tamIpServ+tamIpTerm+tamMask)-48);
                        txt1=comandoRecebido.substring(13+tamIpServ+tamIpTerm+tamMask,13+tamIpServ+tamIpTerm+tamMask+tamTxt1);
                        System.out.println(txt1);

                        tamTxt2=(byte)(comandoRecebido.charAt(13+tamIpServ+tamIpTerm+tamMask+tamTxt1)-48);
                        txt2=comandoRecebido.substring(14+tamIpServ+tamIpTerm+tamMask+tamTxt1,14+tamIpServ+tamIpTerm+tamMask+tamTxt1+tamTxt2);
                        System.out.println(txt2);

                        tamTxt3=(byte)(comandoRecebido.charAt(14+tamIpServ+tamIpTerm+tamMask+tamTxt1+tamTxt2)-48);
                        txt3=comandoRecebido.substring(15+tamIpServ+tamIpTerm+tamMask+tamTxt1+tamTxt2,15+tamIpServ+tamIpTerm+tamMask+tamTxt1+tamTxt2+tamTxt3);
                        System.out.println(txt3);

                        tamTxt4=(byte)(comandoRecebido.charAt(15+tamIpServ+tamIpTerm+tamMask+tamTxt1+tamTxt2+tamTxt3)-48);
                        txt4=comandoRecebido.substring(16+tamIpServ+tamIpTerm+tamMask+tamTxt1+tamTxt2+tamTxt3,16+tamIpServ+tamIpTerm+tamMask+tamTxt1+tamTxt2+tamTxt3+tamTxt4);
                        System.out.println(txt4);

                        // The display time is one character minus 48, so '5' gives 5.
                        tempExib=(byte)(comandoRecebido.charAt(16+tamIpServ+tamIpTerm+tamMask+tamTxt1+tamTxt2+tamTxt3+tamTxt4)-48);
                        System.out.println(tempExib);
                        configRecebidas++;
                    
                   }
                    else if (comandoRecebido.startsWith("#")) 
                    {

                        // Reached only by '#' messages that did not match the prefixes above, so
                        // those checks must stay first. The text after '#' is looked up as a
                        // product code and the reply is sent back; messages without '#' are only
                        // printed.
                        System.out.println(comandoRecebido.substring(1));
                        String cod= comandoRecebido.substring(1);
                        String retCod = codigo.ConsultaCod(cod);
                        System.out.println(retCod);
                        escreveSocket(retCod);                                

                    } 
            }
            }
            catch(Exception e) { conectado= false; }
            finally
            {
                // The run ends with the connection, so its socket and streams are released.
                try { sock.close(); } catch(Exception e) { }
            }
    } 

}
