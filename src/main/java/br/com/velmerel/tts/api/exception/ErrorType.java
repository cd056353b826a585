package br.com.velmerel.tts.api.exception;

/**
 * <p>
 * Representa o tipo do erro ocorrido na aplicação, cada objeto individualmente é representado por uma flag de bit de forma 
 * que o tipo final seja a composição dos tipos dos erros envolvidos.
 * </p>
 * 
 * <p>
 *  Tipos de erro:
 *  <ul>
 *      <li>PERSISTENCE_ERROR: Erro ocorrido na camada de persistência como falhas em consultas, queras, campos nullos, etc.</li>
 *      <li>USER_ERROR: Erro ocorrido por algum condição irregular que ocorreu na ação do usuário;</li>
 *      <li>BUSINESS_ERROR: Erro algum ocorrido pelas regras do negócio onde as ações do usuário não podem ser realizadas;</li>
 *      <li>INTEGRATION_ERROR: Erro ocorrido durante determinada integração;</li>
 *      <li>INTERNAL_ERROR: Erro interno da aplicação que deve ser ocultado do usuário final.</li>
 *  </ul>
 * </p>
 * <p>
 * Note que a ordem dos tipos não pode ser modificada para preservar o valor dos erros e facilitar suas integrações.
 * </p>
 */
public enum ErrorType {
    
    /* Devem ser menores que 16 e a ordem não pode ser modificado.
       Para mais itens, o tamanho do tipo de erro deve ser aumentado.
       - Duas constantes DEVEM nunca se igualar, usar valor continuo.
       - As constantes atuais são referencialmente calculadas
        com base no seu identificador, não o seu valor real.
    */
    
    /**
     * Representa o erro ocorrido na persistência da aplicação como relacionada a campos nullos, flush no banco, erros na consulta, etc.
     */
    PERSISTENCE_ERROR,
    
    /**
     * Representa qualquer erro relacionado a ação do usuário diretamente no sistema cuja MENSAGEM PODE SER EXIBIDA ao usuário final.
     */
    USER_ERROR,
    
    /**
     * Representa um erro ocorrido pela verificação das regras de negócio do sistema e emitiu um aviso ao usuário cuja MENSAGEM PODE SER EXIBIDA ao usuário final.
     */
    BUSINESS_ERROR,
    
    /**
     * Representa qualquer erro ocorrido através de um problema de integração e emitiu um aviso ao usuário cuja MENSAGEM PODE SER EXIBIDA ao usuário final.
     */
    INTEGRATION_ERROR,
    
    /**
     * Representa qualquer erro INTERNO da aplicação que deve ser ocultado do usuário final para a permitir a continuidade do aplicativo.
     */
    INTERNAL_ERROR;
}
