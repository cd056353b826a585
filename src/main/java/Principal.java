/*
 * A Swing control panel that starts the TCP server and sends text commands to the terminal chosen
 * in the on-screen list. The server must be started from the Arquivo menu first, and terminals
 * must be added to the list with "Listar Terminais". The selected row's index is used directly as
 * the index into the server's terminal list. Outgoing commands put each variable field after a
 * one-character length, written as the length plus 48. The reply to "Receber Configuração" is
 * parsed by the Terminal's own thread and then copied into the fields here.
 */
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.List;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class Principal extends JFrame
{
	 Container c;
   JMenuBar bar;
   JMenu fileMenu;
   JMenu configMenu;
   JMenuItem mIniciarServidor;
   JMenuItem mReiniciar;
   private JTabbedPane tabs;
   JTextField txIpServidor;
   JTextField txIpTerminal;
   JTextField txMask;
   JTextField txTexto1;
   JTextField txTexto2;
   JTextField txTexto3;
   JTextField txTexto4;
   JTextField txTempExib;
   JButton bConfiguracao;
   JButton bEnviaConfig;
   JTextField txMsgL1;
   JTextField txMsgL2;
   JTextField txTempMsg;
   JButton bMensagem;
   JButton bImagem;
   JButton bListarTerminais;
   
    /**
     * Set by "Listar Terminais" to the server's own terminal list, not a copy, and stays null
     * until that button is pressed.
     */
    ArrayList<Terminal> alist;

    /**
     * This is java.awt.List. Row i is meant to be element i of the server's list, because
     * terminals are appended here in that list's order.
     */
    List conectList= new List();
    
    JLabel lMsg1;
    JLabel lMsg2;
    JLabel lTempMsg;
    
	/**
	 * Null until Iniciar succeeds, so before that every handler that calls server.gettab() ends in
	 * its catch dialog.
	 */
	Servidor server;
	
	/**
	 * Shared by all handlers, which run on the event thread, and rebuilt before each send.
	 */
	String comando;           
    
	byte tamMsgLine1;
	byte tamMsgLine2;
	String msgLine1;
	String msgLine2;
	int tempMsgInt;
        byte tempExibMsg;
	byte[] senha=new byte[4];
	
	int i=0;

        /**
         * Each tam field holds a one-character length prefix, (char)(length + 48): a length of 7
         * gives '7' and 12 gives '<'.
         */
        private char tamIpServ;
        private String eipServ;

        private char tamIpTerm;
        private String eipTerm;

        private char tamMask;
        private String eMask;

        private char tamTxt1;
        private String etxt1;

        private char tamTxt2;
        private String etxt2;

        private char tamTxt3;
        private String etxt3;

        private char tamTxt4;
        private String  etxt4;

        private char etempExib;

         Principal() {
            setTitle("Exemplo Servidor Java!");
            setSize(550, 450);
            c = getContentPane();
            c.setLayout(new FlowLayout ());
            
            tabs = new JTabbedPane();
    
            bar     = new JMenuBar();
            fileMenu= new JMenu("Arquivo");
            configMenu= new JMenu("Configuração");
            mIniciarServidor= new JMenuItem("Iniciar");
            mReiniciar= new JMenuItem("Reiniciar Terminal");
            
            bListarTerminais= new JButton("Listar Terminais");
            
            lMsg1= new JLabel("Mensagem Linha 1");
            lMsg2= new JLabel("Mensagem Linha 2");
            lTempMsg= new JLabel("Tempo de Exibição");
            
            // Nine rows of two: eight label and field pairs plus the two buttons fill all 18
            // cells.
            JPanel jp = new JPanel (new GridLayout(9,2)); 
			
			jp.add(new JLabel("IP Servidor"));
            jp.add( txIpServidor =new JTextField(15));
			jp.add(new JLabel("IP Terminal"));
            jp.add( txIpTerminal =new JTextField(15));
			jp.add(new JLabel("Mascara de Rede"));
            jp.add( txMask =new JTextField(15));
			jp.add(new JLabel("Texto 1"));
            jp.add( txTexto1 =new JTextField(10));
			jp.add(new JLabel("Texto 2"));
            jp.add( txTexto2 =new JTextField(10));
			jp.add(new JLabel("Texto 3"));
            jp.add( txTexto3 =new JTextField(10));
			jp.add(new JLabel("Texto 4"));
            jp.add( txTexto4 =new JTextField(10));
			jp.add(new JLabel("Tempo de Exibição"));
            jp.add( txTempExib =new JTextField(2));
			jp.add(bEnviaConfig=new JButton("Enviar Configuração"));
			jp.add(bConfiguracao=new JButton("Receber Configuração"));
		
			tabs.addTab("Configuração", jp);
			getContentPane ().add (tabs);
			
			// Three label and field pairs and one button fill 7 of the 12 cells.
			jp = new JPanel (new GridLayout(6,2));
			jp.add(new JLabel("Texto Linha 1"));
            jp.add( txMsgL1=new JTextField(20));
			jp.add(new JLabel("Texto Linha 2"));
            jp.add( txMsgL2=new JTextField(20));
			jp.add(new JLabel("Tempo de Exibição"));
            jp.add( txTempMsg=new JTextField(2));
			
			jp.add(bMensagem=new JButton("Enviar Mensagem"));
		
			tabs.addTab("Mensagem", jp); 
			getContentPane().add (tabs);
            
            fileMenu.setMnemonic('A');
            fileMenu.add( mIniciarServidor );
            fileMenu.add( mReiniciar );

            
            setJMenuBar( bar );

            bar.add( fileMenu );
            

           mIniciarServidor.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent event)
            {
                try{
                        // The ServerSocket binds port 6500 while Servidor is being constructed. A
                        // second click therefore throws before the assignment, shows the error
                        // dialog and leaves server on the first instance.
                        server= new Servidor(); 
                        server.start();
                        JOptionPane.showMessageDialog(null,"Servidor Iniciado");
                }catch(Exception e)
                 { 	
                     JOptionPane.showMessageDialog(null,"Erro ao iniciar o servidor"); 
                 }
            }
            
        });
        
       //Ação botão enviar mensagem
        bMensagem.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed (ActionEvent event)
            {
                try
                {
                               
                    // An empty line is sent as one space, so its length prefix is never below '1'.
                    if ( txMsgL1.getText().equals(""))
                        msgLine1=" ";

                        else
                        msgLine1=txMsgL1.getText();
                    
                    if ( txMsgL2.getText().equals(""))
                         msgLine2=" ";

                    else
                         msgLine2=txMsgL2.getText();
                    
                    // An empty time is sent as 0. Non-numeric text throws NumberFormatException,
                    // whose message the catch shows.
                    if ( txTempMsg.getText().equals(""))
                         tempMsgInt=0;

                    else
                        tempMsgInt=Integer.parseInt(txTempMsg.getText());
                                       

                      sendText(msgLine1,msgLine2,tempMsgInt);
                      
                }catch( Exception e ) {

                    JOptionPane.showMessageDialog(null, e.getMessage() );
                }
        }   
                

                // Builds "#mesg" + len1 + line1 + len2 + line2 + time + '0', each number as a char
                // offset by 48. For example, "Oi", "Tudo" and 5 give "#mesg2Oi4Tudo50".
                public void sendText(String linha1,String linha2, int tempo){

                        comando="#mesg"
                            + String.format("%c",linha1.length()+48) 
                            + linha1 
                            + (String.format("%c",linha2.length()+48)) 
                            + linha2 
                            + (String.format("%c",tempo+48))
                            +'0';


                      try{
                             System.out.println(comando);
                              ArrayList<Terminal>lista = server.gettab();
                              // getSelectedIndex() is -1 when no row is selected, so get throws
                              // and the catch below shows the dialog. A null server also ends
                              // there.
                              lista.get(conectList.getSelectedIndex()).escreveSocket(comando);     
                         }
                         catch(Exception e) { 
                                            JOptionPane.showMessageDialog(null, "Erro ao enviar mesagem. Selecione um terminal" ); 
                         }


                } 
       });                

       //Ação para reiniciar o software embarcado do terminal
        mReiniciar.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent event)
            {
                try
                {
                    
                    senha[0]=(byte)0x00;
                    senha[1]=(byte)0x00;
                    senha[2]=(byte)0x00;
                    senha[3]=(byte)0x00;
                    
                      // The four bytes of senha follow the command text directly, with no length
                      // prefix.
                      comando="#restartsoft" + new String(senha);
                      ArrayList<Terminal>lista = server.gettab();
                      lista.get(conectList.getSelectedIndex()).escreveSocket(comando);     
                }
                catch(Exception e)
                 { 
                     JOptionPane.showMessageDialog(null, "Selecione um terminal" ); 
                 }
            }            
                        
       });
        //ação do botão para retonar configurações do terminal
       bConfiguracao.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent event)
            {
                try
                {
                    comando="#config02?";
                    ArrayList<Terminal>lista = server.gettab();
                    Terminal selecionado = lista.get(conectList.getSelectedIndex());
                    // The count is read before sending, so only a reply parsed after this request
                    // ends the wait below.
                    int recebidas = selecionado.configRecebidas;
                    selecionado.escreveSocket(comando);
                    // The reply is parsed on the Terminal's own thread. This waits up to 2 s for
                    // it; without a reply the fields keep the previous values, or "null".
                    for (int i = 0; i < 40 && selecionado.configRecebidas == recebidas; i++)
                        Thread.sleep(50);
                    // alist is the same list object that gettab returns, so this is the terminal
                    // just queried. If the list was never fetched, the null reference ends in the
                    // catch dialog.
                    Terminal terminal = alist.get(conectList.getSelectedIndex());
                    txIpServidor.setText(""+terminal.ipServ);
                    txIpTerminal.setText(""+terminal.ipTerm);
                    txMask.setText(""+terminal.Mask);
                    txTexto1.setText(""+terminal.txt1);
                    txTexto2.setText(""+terminal.txt2);
                    txTexto3.setText(""+terminal.txt3);
                    txTexto4.setText(""+terminal.txt4);
                    txTempExib.setText(""+terminal.tempExib);
                    
                }
                catch(Exception e)
                 { 
                     JOptionPane.showMessageDialog(null, "Selecione um terminal" ); 
                 }
                
            }
        });
        //Ação botão Enviar Configuração
       bEnviaConfig.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent event)
            {
                try
                {
                   
                   eipServ=txIpServidor.getText(); 
                   tamIpServ=(char)(eipServ.length() + 48) ;
                   System.out.println(eipServ);
                   
                   eipTerm=txIpTerminal.getText();
                   tamIpTerm=(char)(eipTerm.length() + 48) ;
                   System.out.println(eipTerm);
                   
                   eMask=txMask.getText();
                   tamMask=(char)(eMask.length() + 48);
                   System.out.println(eMask);
                   
                   etxt1=txTexto1.getText();
                   tamTxt1=(char)(etxt1.length() + 48);
                   System.out.println(etxt1);
                   
                   etxt2=txTexto2.getText();
                   tamTxt2=(char)(etxt2.length() + 48);
                   System.out.println(etxt2);
                   
                   etxt3=txTexto3.getText();
                   tamTxt3=(char)(etxt3.length() + 48);
                   System.out.println(etxt3);
                   
                   etxt4=txTexto4.getText();
                   tamTxt4=(char)(etxt4.length() + 48);
                   System.out.println(etxt4);
                   
                   // The time field must hold an integer. Empty or non-numeric text jumps to the
                   // catch, which shows the same dialog.
                   etempExib= (char)( Integer.parseInt( txTempExib.getText() ) +48);
                   System.out.println(etempExib);
                    
                   // "#reconf02" followed by the seven length-prefixed fields and the time
                   // character, in the same layout Terminal parses from a "#config02" reply.
                   comando="#reconf02"+tamIpServ+eipServ+tamIpTerm+eipTerm+tamMask+eMask+tamTxt1+etxt1+tamTxt2+etxt2+tamTxt3+etxt3+tamTxt4+etxt4+etempExib;
                   System.out.println(comando);
                   ArrayList<Terminal>lista = server.gettab();
                   lista.get(conectList.getSelectedIndex()).escreveSocket(comando);       
                   System.out.println(comando);
                }
                catch(Exception e)
                 { 
                     JOptionPane.showMessageDialog(null, "Selecione um terminal" ); 
                 }
                
            }
        });
       //Ação Lista Terminais
       bListarTerminais.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent event)
            {
                try
                {
                alist = server.getList();
                // Uses the current row count as the index, so each click appends the next terminal
                // not yet shown. For example, with 3 connected and 1 listed, index 1 is added;
                // once all are listed, get throws and the dialog reports no more terminals.
                Terminal term =  alist.get(conectList.getItemCount());
                conectList.add(term.IP.toString());

                }catch(Exception e)
                 { 
                     JOptionPane.showMessageDialog(null, "Não há mais terminais conectados" ); 
                 }
                                
            }
       });
      // With FlowLayout these two follow the tab pane in the content pane.
      c.add(bListarTerminais);
      c.add(conectList);
    }
  /**
   * Builds the frame on the calling thread; closing the window ends the JVM.
   */
  public static void main( String args[] )
  {
    Principal gui = new Principal();
    gui.setVisible( true );
    gui.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
  }


}
