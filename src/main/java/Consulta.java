/*
 * Looks up a product code in the pipe-separated file PRICETAB.txt, read from the working
 * directory, and returns "#" plus the description and price, or "#nfound". Each non-empty line is
 * read as code|description|price, and the first line whose code matches is used. For example, the
 * line "7891000|Cafe|9.90" with input "7891000" gives "#Cafe|9.90".
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.StringTokenizer;

public class Consulta {

    public String ConsultaCod(String x) throws Exception
    {
       
        try (FileReader arqTxt = new FileReader("PRICETAB.txt");
             BufferedReader line = new BufferedReader(arqTxt))
        { 
                
                String arqLine;
                
                while ((arqLine = line.readLine()) != null) 
                {

                    if(!arqLine.isEmpty()) 
                    {
                       StringTokenizer tokenizer = new StringTokenizer(arqLine, "|" );
                        String codigoBar = tokenizer.nextToken();
                        System.out.println(codigoBar);
                       // compareTo returning 0 means an exact, case-sensitive match of the whole
                       // first token.
                       if(x.compareTo(codigoBar)==0)
                        {
                            String descricao = tokenizer.nextToken();
                            System.out.println(descricao);
                            String preco= tokenizer.nextToken();
                            System.out.println(preco);
                            // Returns from inside the loop; the reader is closed by the enclosing
                            // try on every path, including a match.
                            return "#" + descricao + "|" + preco;
                        }
                        
                    }
                }
                arqTxt.close();
                line.close();
                return "#nfound";
            
                 
            
        } catch (Exception e) { 
               // Any failure lands here and the method then returns "#nfound". Failures include a
               // missing file or a matching line with fewer than three tokens.
               e.printStackTrace();
                }
         
      return "#nfound";
    }
}
