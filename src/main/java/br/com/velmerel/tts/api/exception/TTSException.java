package br.com.velmerel.tts.api.exception;

import br.com.velmerel.tts.api.exception.errors_msg.ErrorMenssagesProvider;

import java.net.UnknownHostException;

/**
 * <p>
 * Exceção lançada em todas as camadas do sistema gerando o wrap das exceções
 * de outras API's com a finalidade de relacionar todos os
 * erros ocorridos em um único objeto para facilitar o entendimento do seu tipo
 * e retornar uma mensagem para o usuário.
 * </p>
 * <p>
 * <i>Como a classe tem referências para os valores relacionáveis apenas por
 * identificador, quaisquer modificações de nomenclatura nestes itens não irá
 * afetar o comportamento da aplicação, apenas a forma externa de serem
 * identificados.</i>
 * </p>
 * <p>
 * Tipos de erro:
 * <ul>
 * <li>ErrorType: Refere-se ao tipo do erro gerada por classes que representam o
 * tipo geral que o erro atual possa representar como classes de tratamento de
 * causas, efeitos, causadores externos, responsáveis pela instabilidade, etc.
 * Duas instâncias nunca devem possuir o mesmo valor mesmo se atualizadas,
 * usar-se valores sequencias.</li>
 * <li>ExceptionsError: Representa o tipo do erro ocorrido por uma operação
 * específica realizada pela aplicação, cada valor deverá ser definido pela
 * equipe de desenvolvimento em conjunto com a estratégia utilizada para seu
 * armazenamento, transporte e tratamento.</li>
 * </ul>
 * </p>
 * <p>
 * Caso seja programada para se tratar todas as exceções que receberem uma exceção
 * deste tipo para facilitar o <i>logging</i>, então seus atributos não terão
 * comportamentos esperados.
 * </p>
 *
 */
public class TTSException extends Exception {

    /**
     * Identificador de serialização.
     */
    private static final long serialVersionUID = -6121454348554065138L;

    /**
     * Formatação usada para exibir a mensagem desta exceção.
     */
    protected static final String TO_STRING_FMT = "%s(COD:%d - %s)";

    /**
     * Provedor de mensagens de erro.
     */
    protected static final ErrorMenssagesProvider EMP = new ErrorMenssagesProvider();

    /**
     * Mensagem apresentação ao usuário.
     */
    protected final String userMessage;

    /**
     * Código do erro.
     */
    protected final long errorCode;

    /**
     * Tipo do erro.
     */
    protected final ErrorType errorType;

    /**
     * Especificação do erro.
     */
    protected final ExceptionsError error;

    /**
     * Construtor padrão para instâncias de {@link TTSException}, recebe uma
     * exceção de outra API ({@link Exception}) e retorna sua referência no corpo
     * da exceção através da mensagem.
     * 
     * @param te     tipo do erro
     * @param cause  causa do erro
     */
    public TTSException(ErrorType te, Throwable cause) {
        // Rule: cause must not be null, since both the error lookup and getMessage() dereference
        // it. The cause's own message becomes the exception message, so the user message is used
        // only when that is null.
        this(te, getErroFromException(cause), cause, cause.getMessage());
    }

    /**
     * Construtor padrão para instâncias de {@link TTSException}, neste caso a
     * exceção original é omitida do corpo desta, encaminhando apenas sua
     * mensagem.
     * 
     * @param te tipo do erro
     * @param e  tipo do erro
     */
    public TTSException(ErrorType te, ExceptionsError e) {
        this(te, e, null, null);
    }

    /**
     * Construtor completo para instâncias de {@link TTSException}, recebe os
     * parâmetros necessários para compor uma instância de exceção padrão. O corpo
     * da exceção está atrelado com a mensagem padrão para o usuário baseando-se no
     * tipo e na especificação do erro.
     * 
     * @param te    tipo do erro
     * @param e     especificação do erro ocorrido
     * @param cause exceção ocorrida
     * @param msg   mensagem para depuração do erro
     */
    public TTSException(ErrorType te, ExceptionsError e, Throwable cause, String msg) {
        // When msg is null the detail message falls back to the user message for the given type
        // and error, so getMessage() never depends on the caller supplying text.
        super(msg == null ? EMP.getMessage(te, e) : msg, cause);
        this.userMessage = EMP.getMessage(te, e);
        // The type ordinal occupies the bits above 16 and the error ordinal the lower 16 bits,
        // so each pair of type and error yields its own code.
        this.errorCode = ((long) te.ordinal() << 16) | e.ordinal();
        this.errorType = te;
        this.error = e;
    }

    /**
     * @return mensagem de erro para o usuário
     */
    public String getUserMessage() {
        return this.userMessage;
    }

    /**
     * @return código numérico do erro
     */
    public long getErrorCode() {
        return this.errorCode;
    }

    /**
     * Retorna uma representação total desta instância de exceção, conforme a string de formatação {@link #TO_STRING_FMT}
     */
    @Override
    public String toString() {
        // Output looks like "userMessage(COD:<code> - detail)", with userMessage, then the code, then
        // the detail message.
        return String.format(TO_STRING_FMT, this.userMessage, this.errorCode, this.getMessage());
    }

    /**
     * Captura o {@link ExceptionsError} de acordo com a causa raíz do
     * <code>cause</code>
     * 
     * @param cause causa do erro
     * @return erro da causa raíz
     */
    public static ExceptionsError getErroFromException(Throwable cause) {
        Throwable localCause = cause;
        ExceptionsError e = null;

        // Starts from the outer message so a chain with no causes still has text to match.
        String messageRoot = cause.getMessage();

        // Walks to the deepest cause; messageRoot ends as that cause's message, which may be null
        // even when outer messages are not.
        while ((localCause = localCause.getCause()) != null) {
            messageRoot = localCause.getMessage();
        }

        System.out.println(cause.getClass().getName());

        // Only the outer exception's class is checked, so an UnknownHostException wrapped inside
        // another exception falls through to the message tests.
        if (cause instanceof UnknownHostException) {
            e = ExceptionsError.NO_INTERNET_ACCESS;
        } else if (messageRoot != null) {
            // Matching is case-sensitive substring search on the root message; any other text maps
            // to UNKNOWN_ERROR.
            if (messageRoot.contains("duplicate key")) {
                e = ExceptionsError.RESOURCE_DUPLICATED;
            } else if (messageRoot.contains("violates not-null constraint")) {
                e = ExceptionsError.INVALID_PARAMETER;
            } else {
                e = ExceptionsError.UNKNOWN_ERROR;
            }
        } else {
            e = ExceptionsError.UNKNOWN_ERROR;
        }

        return e;
    }
}
