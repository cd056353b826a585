package br.com.velmerel.tts.api.exception.errors_msg;

import br.com.velmerel.tts.api.exception.ErrorType;
import br.com.velmerel.tts.api.exception.ExceptionsError;

/**
 * Fornece a mensagem de erro apresentada ao usuário conforme o tipo ({@link ErrorType}) e a
 * especificação ({@link ExceptionsError}) do erro.
 */
public class ErrorMenssagesProvider {

    /**
     * Erros internos ({@link ErrorType#INTERNAL_ERROR}) têm o detalhe ocultado do usuário final.
     *
     * @param te tipo do erro
     * @param e  especificação do erro
     * @return mensagem para o usuário
     */
    public String getMessage(ErrorType te, ExceptionsError e) {
        // This is tested before the switch, so for INTERNAL_ERROR e is never read and may even be
        // null; for any other type a null e makes the switch throw.
        if (te == ErrorType.INTERNAL_ERROR) {
            return "Erro interno da aplicação.";
        }
        switch (e) {
            case INVALID_PARAMETER:
                return "Parâmetro inválido.";
            case RESOURCE_NOT_FOUND:
                return "Recurso não encontrado.";
            case RESOURCE_DUPLICATED:
                return "Recurso já existente.";
            case IMPLEMENTATION_NOT_FOUND:
                return "Implementação não encontrada.";
            case NO_INTERNET_ACCESS:
                return "Sem acesso à internet.";
            case REMOTE_SERVER_ERROR:
                return "O servidor remoto reportou um erro.";
            // Covers UNKNOWN_ERROR and any constant not listed above.
            default:
                return "Erro desconhecido.";
        }
    }
}
