package br.com.velmerel.tts.api.exception;

/**
 * <p> 
 * Representa o tipo de erro ocorrido na aplicação gerado por alguma operação realizada pelo usuário, integração software, etc...<br>
 * Este pode ser usado em conjunto com o tipo do erro ({@link ErrorType}) para facilitar o tratamento dos erros ocorridos na aplicação.
 * </p>
 * 
 * <p>
 *  Tipos de erro:
 *  <ul>
 *      <li>UNKNOWN_ERROR: Erro indefinido, sua utilização é restrita e após passar por análise da equipe de desenvolvimento deve ser replicado para uma constante mais específica;</li>
 *      <li>INVALID_PARAMETER: Erro ocorrido por ação do usuário onde algum campo está incorreto;</li>
 *      <li>RESOURCE_NOT_FOUND: Erro ocorrido onde o recurso requisitado não pode ser encontrado;</li>
 *      <li>RESOURCE_DUPLICATED: Erro ocorrido onde o recurso em questão já existe;</li>
 *  </ul>
 * </p>
 * <p>
 * Note que a ordem dos tipos não pode ser modificada para preservar o valor dos erros e facilitar suas integrações.
 * </p>
 *
 */
public enum ExceptionsError {
    
    /*
     * Devem ser menores que 16 e a ordem não pode ser modificado.
       Para mais itens, o tamanho do tipo de erro deve ser aumentado.
       - Duas constantes DEVEM nunca se igualar, usar valor continuo.
       - As constantes atuais são referencialmente calculadas
        com base no seu identificador, não o seu valor real.
     */
    
    /**
     * Erro indefinido, sua utilização é restrita, após passar por análise da equipe de desenvolvimento deve ser replicado para uma constante mais específica.
     */
    UNKNOWN_ERROR,
    
    /**
     * Erro ocorrido por ação do usuário onde algum campo está incorreto.
     */
    INVALID_PARAMETER,
    
    /**
     * Erro ocorrido onde o recurso requisitado não pode ser encontrado.
     */
    RESOURCE_NOT_FOUND,
    
    /**
     * Erro ocorrido onde o recurso em questão já existe.
     */
    RESOURCE_DUPLICATED,
    
    /**
     * Erro ocorrido onde uma implementação não foi encontrada.
     */
    IMPLEMENTATION_NOT_FOUND,
    
    /**
     * Não há conexão com a internet.
     */
    NO_INTERNET_ACCESS,
    
    /**
     * Servidor remoto reportou um erro não tratado.
     */
    REMOTE_SERVER_ERROR
}
