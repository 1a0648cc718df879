/*
 * Holds the component's integer status codes as public static final int constants in a final
 * class, so callers can compare results against named values instead of bare numbers. SUCESSO is
 * the only positive code, every other constant is negative, and no value repeats, so each code
 * maps back to exactly one name. The constants are grouped into numeric bands, one band per block.
 */
package br.com.seldetra.signersdk.signer;

/***
 * Classe que contém o mapeamento dos principais erros possíveis no componente
 */
public final class Erros {

    /**
     * SUCESSO is 1, the lone positive value, so the test result > 0 separates it from every
     * failure code defined here.
     */
    public final static int SUCESSO = 1;

    /**
     * Band from -30130 to -30101, with gaps, for file, memory-block, hash and signature-content
     * errors; check the whole band before adding a value so that no code repeats.
     */
    public final static int SENHA_INVALIDA = -30130;
    public final static int ERRO_ASSINATURA_INVALIDA = -30129;
    public final static int ERRO_DECODIFICANDO_ASSINATURA = -30128;
    public final static int ERRO_FORMATO_DADOS_MEMORIA_INVALIDO = -30127;
    public final static int ERRO_ASSINATURA_SEM_CERTIFICADO = -30126;
    public final static int ERRO_CONTEUDO_VAZIO = -30125;
    public final static int ERRO_HASH_TAMANHO_INVALIDO = -30124;
    public final static int ERRO_CONTEUDO_ASSINATURA = -30123;
    public final static int BLOCO_MEMORIA_INVALIDO = -30120;
    public final static int DESTINO_INVALIDO = -30116;
    public final static int ERRO_HASH_DOCUMENTO_DIFERENTE = -30111;
    public final static int ARQUIVO_JA_EXISTE = -30108;
    public final static int ERRO_INTERNO_CRYPTO = -30107;
    public final static int ERRO_STATUS_INDEFINIDO = -30104;
    public final static int ARQUIVO_VAZIO = -30103;
    public final static int ARQUIVO_INVALIDO = -30102;
    public final static int ARQUIVO_INEXISTENTE = -30101;


    /**
     * Certificate state and validity band; -916 and -936 fall outside the run from -900 to -910,
     * so a range test over that run would miss them.
     */
    public final static int ERRO_ESTADO_REVOGACAO_INDEFINIDO = -900;
    public final static int ERRO_CERTIFICADO_REVOGADO = -901;
    public final static int ERRO_CERTIFICADO_AINDA_NAO_VALIDO = -902;
    public final static int ERRO_CERTIFICADO_EXPIRADO = -903;
    public final static int ERRO_CERTIFICADO_SEM_CAMPO_ICPBRASIL = -904;
    public final static int ERRO_PROPOSITO_INVALIDO = -905;
    public final static int CERTIFICADO_SEM_CHAVE_PRIVADA = -906;
    public final static int ERRO_CERTIFICADO_NAO_CONFIAVEL = -910;
    public final static int ERRO_CARREGANDO_DADOS = -916;
    public final static int ERRO_DECODIFICANDO_CERTIFICADO = -936;

    /**
     * Band from -714 to -703 for CRL download, path and validity errors.
     */
    public final static int ERRO_BAIXANDO_CRL = -714;
    public final static int ERRO_CAMINHO_CRL_INVALIDO = -713;
    public final static int ERRO_CRL_VALIDA_NAO_DEFINIDA = -712;
    public final static int ERRO_CRL_NAO_DEFINIDA = -711;
    public final static int ERRO_ASSINATURA_CRL_INVALIDA = -710;
    public final static int ERRO_CRL_EXPIRADA = -704;
    public final static int ERRO_CRL_AINDA_NAO_VALIDA = -703;

    /**
     * CADEIA_SEM_ERRO is -800, negative despite its name, so it never equals SUCESSO and must be
     * compared by its own value.
     */
    public final static int CADEIA_SEM_ERRO = -800;
    public final static int ERRO_CADEIA_TEMPO_INVALIDO  = -801;
    public final static int ERRO_CADEIA_TEMPO_NAO_ANINHADO = -802;
    public final static int ERRO_CADEIA_ASSINATURA_INVALIDA = -807;
    public final static int ERRO_CADEIA_CERTIFICACAO_NAO_DEFINIDA = -809;
    public final static int ERRO_CADEIA_STATUS_DESCONHECIDO = -840;
    public final static int ERRO_CADEIA_INCOMPLETA = -899;
    public final static int ERRO_POSICAO_CERT_INEXISTENTE = -851;

    /**
     * Band from -50105 to -50109 for errors about the signature's carimbo.
     */
    public final static int ERRO_ASSINATURA_SEM_CARIMBO = -50105;
    public final static int ERRO_DECODIFICANDO_CARIMBO = -50106;
    public final static int ERRO_MANIPULANDO_DATA_CARIMBO = -50107;
    public final static int ERRO_ASSINATURA_CARIMBO = -50108;
    public final static int ERRO_HASH_CARIMBO_DIFERENTE = -50109;

    /**
     * Key store, certificate, private key and device band, listed here out of numeric order.
     */
    public final static int ERRO_CARREGANDO_KEY_STORE = -40111;
    public final static int ERRO_CERTIFICADO_NAO_ENCONTRADO = -40112;
    public final static int ERRO_RECUPERANDO_CERTIFICADO_OU_CRL = -40135;
    public final static int ERRO_ACESSANDO_CHAVE_PRIVADA = -40134;
    public final static int ERRO_DISPOSITIVO = -40133;
    public final static int ALIAS_NAO_ENCONTRADO = -40117;

    /**
     * Codes of smallest magnitude, from -102 to -104, for position, hash and signature-completion
     * failures.
     */
    public final static int ERRO_POSICAO_INVALIDA = -102;
    public final static int ERRO_CALCULANDO_HASH = -103;
    public final static int ERRO_COMPLETANDO_ASSINATURA = -104;

}
