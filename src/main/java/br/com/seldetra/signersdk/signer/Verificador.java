package br.com.seldetra.signersdk.signer;

import br.com.seldetra.comuns.cache.api.EstrategiaDeCacheAbstract;
import br.com.seldetra.signer.cms.BRySignerSDK.AssinaturaVerificada;
import br.com.seldetra.signer.util.ConfiguracaoBase;
import br.com.seldetra.signersdk.carimbo.Carimbo;
import br.com.seldetra.signersdk.cert.Certificado;
import br.com.seldetra.signersdk.excecoes.ExcecaoCarimboInvalido;
import br.com.seldetra.signersdk.excecoes.ExcecaoConteudoAssinatura;
import br.com.seldetra.signersdk.excecoes.ExcecaoDiretorioInvalido;
import br.com.seldetra.signersdk.util.SignerUtil;
import br.com.seldetra.x509.cadeia.StatusCadeia;
import br.com.seldetra.x509.cadeia.VerificadorCadeia;
import br.com.seldetra.x509.cadeia.excecoes.ExcecaoCadeia;
import br.com.seldetra.x509.certificado.StatusCertificadoEnum;
import br.com.seldetra.x509.certificado.X509Certificado;
import br.com.seldetra.x509.certificado.excecoes.ExcecaoCertificado;
import br.com.seldetra.x509.lcr.BaixadorDeLCR;
import br.com.seldetra.x509.lcr.X509LCR;
import br.com.seldetra.x509.lcr.estrategias.CacheX509LCREmArquivo;
import br.com.seldetra.x509.lcr.excecoes.ExcecaoLCRNaoDefinida;
import br.com.seldetra.x509.repositorios.excecoes.ExcecaoX509Repositorio;
import br.com.seldetra.x509.repositorios.interfaces.IRepositorio;
import br.com.seldetra.x509.util.AlgoritmoHash;
import br.com.seldetra.x509.util.X509Util;
import br.com.seldetra.x509.util.excecoes.ExcecaoX509UtilCalcularHash;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

/**
 * Objeto utilizado para efetuar a verificação de uma ou mais assinaturas em um arquivo assinado.
 */
public class Verificador {
	/** Formato de dados hexadecimal. */
	public final static int HEXA = 0;
	/** Formato de dados Base64. */
	public final static int BASE64 = 1;
	/** Formato de dados binário. */
	public final static int BINARIO = 2;

	private ArrayList<AssinaturaVerificada> assinaturas;
	private List<X509LCR> lcrs = new ArrayList<X509LCR>();
	private String caminhoLCRs;
	private int formatoDadosMemoria = Verificador.HEXA;
	private byte[] assinaturaCompleta;
	private boolean usarRepositorio;
	private boolean baixarLCRs;
	private Exception excecao;
	private IRepositorio repositorio;
	private BaixadorDeLCR baixadorLCRs;
	private String[] confiaveis;
	private boolean icpBrasil;
	private VerificadorCadeia verificadorCadeia;
	private List<X509Certificado> certificados ;
	private List<X509LCR> lcrsVerificacao;
	
	/**  
	 * Instancia um objeto do tipo Verificador.
	 */
	public Verificador(){
		// Registration is required because signer.verify below asks for the "BC" provider by name.
		// Security.addProvider returns -1 without adding anything when a provider with that name
		// is already installed, so repeated construction does not stack providers.
		Security.addProvider (new BouncyCastleProvider());
		this.baixarLCRs = false;
		this.usarRepositorio = false;
		this.verificadorCadeia = new VerificadorCadeia();
		// Revocation checking is on from construction. A missing LCR surfaces in verificar as
		// ExcecaoLCRNaoDefinida, which maps to -711.
		this.verificadorCadeia.setValidarRevogacao(true);
	}
	
	/**
	 * Instancia um objeto do tipo Verificador
	 * @param cacheLcrs - EstrategiaDeCacheAbstract para lcrs.
	 * @param cacheCertificados - EstrategiaDeCacheAbstract para certificados.
	 */
	private Verificador(final EstrategiaDeCacheAbstract<String, X509LCR> cacheLcrs, final EstrategiaDeCacheAbstract<String, X509Certificado> cacheCertificados){
		Security.addProvider (new BouncyCastleProvider());
		this.baixarLCRs = false;
		this.usarRepositorio = false;
		// Repeats the setup of the public no-argument constructor, but passes caches to
		// VerificadorCadeia. Keep the two in step.
		this.verificadorCadeia = new VerificadorCadeia(cacheLcrs, cacheCertificados);
		this.verificadorCadeia.setValidarRevogacao(true);
	}
	
	/**  
	 * Instancia um objeto do tipo Verificador.
	 * 
	 * @param caminhoCadeiaCertificacao Diretório com as cadeias de certificação contendo os certificado raiz e intermediários.
	 * @throws ExcecaoCadeia Caso ocorra algum erro com a cadeia de certificação.
	 */
	public Verificador(String caminhoCadeiaCertificacao) throws ExcecaoCadeia{
		this();
		
		List<X509Certificado> lista = Verificador.listarCertificados(caminhoCadeiaCertificacao);
		try {
			this.verificadorCadeia.addCertificados(lista);
		} catch (ExcecaoCadeia e) {
			// The exception is stored before rethrowing so getExcecao reports it as well.
			excecao = e;
			throw e;
		}
	}
	
	/** 
	 * Verifica a assinatura presente no arquivo local passado como parâmetro.
	 * <br> No caso de assinaturas CMS, lê o arquivo local e verifica a assinatura digital contida no arquivo.
	 * 
	 * @param nomeArquivo Nome completo do arquivo a ser processado.<br> Ex.: C:\\Temp\\Documento_Assinado.p7s;
	 * @return Caso não ocorram exceções no processo de verificação de assinatura, retorna um número inteiro correspondente ao status de verificação informado por SignerVerify. Caso ocorra alguma exceção durante o processamento, devolve um código compatível com a tabela de erros da BRy Tecnologia.
	 */
	public int verifiqueAssinatura(String nomeArquivo) {
		assinaturaCompleta = null;
		excecao = null;
		int resultado;
		// Results from any earlier call are discarded before parsing.
		this.assinaturas = new ArrayList<AssinaturaVerificada>();
		try {
			CMSSignedData signedData;
			try (FileInputStream fis = new FileInputStream(nomeArquivo)) {
				signedData = new CMSSignedData(fis);
			}
			if((resultado = verificar(signedData, null)) < 0)
				return resultado;
			// The stored signature is the re-encoding of the parsed structure. Any non-negative
			// result from verificar is reported as 1, and per-signer details come from the
			// getters.
			assinaturaCompleta = Arrays.clone(signedData.getEncoded());
			return Erros.SUCESSO;
		} catch (FileNotFoundException e) {
			excecao = e;
			return Erros.ARQUIVO_INEXISTENTE;	//Não foi possível ler dados do arquivo.
		} catch (CMSException e) {
			excecao = e;
			return Erros.ERRO_DECODIFICANDO_ASSINATURA;	//Formato de assinatura não suportado.
		} catch (Exception e) {
			excecao = e;
			return Erros.ERRO_CARREGANDO_DADOS;    //SignerVerifyErrorInvalidSignatureFormat
		}
	}

	/**
	 * Verifica a assinatura contida no array de bytes passado como parâmetro.
	 * <br>Suporta os formatos <i>Hexadecimal e Base64</i> referentes ao array de bytes de entrada.
	 * 
	 * @param byteArray Array de bytes a ser processado.
	 * @return Caso não ocorram exceções no processo de verificação de assinatura, retorna um número inteiro correspondente ao status de verificação informado por SignerVerify. Caso ocorra alguma exceção durante o processamento, devolve um código compatível com a tabela de erros da BRy Tecnologia.
	 */
	public int verifiqueAssinaturaMem(byte[] byteArray) {
		assinaturaCompleta = null;
		excecao = null;
		int resultado;
		try {
			this.assinaturas = new ArrayList<AssinaturaVerificada>();

			//Se os dados de entrada estiverem em formato hexadecimal o array é convertido p/ o formato binário...
			switch(this.formatoDadosMemoria){
				// BINARIO falls through and the bytes are parsed as they are.
				case HEXA:
					byteArray = Hex.decode(new String(byteArray));
					break;
				//Se os dados de entrada estiverem em formato Base64 o array é convertido p/ o formato binário...
				case BASE64:
					byteArray = Base64.decode(byteArray);
					break;
			}

			//Inicia o parser da assinatura p/ obter os detalhes da mesma...
			CMSSignedData signedData = new CMSSignedData(byteArray);
            byte[] hashExterno = null;
            // For a digestedData content type, the encapsulated content is taken as a ready SHA-1
            // digest. The data is then re-parsed with that digest so signer verification compares
            // against it instead of hashing content.
            if (signedData.getSignedContentTypeOID().equals(PKCSObjectIdentifiers.digestedData.getId())) {
                hashExterno = extrairConteudo(byteArray);
                Map<String, byte[]> mapDigest = new HashMap<String, byte[]>();
                // The digest is keyed under the SHA-1 algorithm only. The same map is used in
                // verifiqueAssinaturaMemDetached.
                mapDigest.put(CMSSignedDataGenerator.DIGEST_SHA1, hashExterno);
                signedData = new CMSSignedData(mapDigest, byteArray);
            }
			//Caso o parser funcione sem erros, o método verificar é chamado para obter o status de cada assinatura...
			if((resultado = verificar(signedData, hashExterno)) < 0)
				return resultado;
			
			// The stored copy is the decoded binary form, not the text form the caller passed in.
			// extrairDocumento() reads this copy.
			assinaturaCompleta = Arrays.clone(byteArray);
			return Erros.SUCESSO;
			
		} catch (CMSException e) {
			excecao = e;
			return Erros.ERRO_DECODIFICANDO_ASSINATURA;	//Formato de assinatura não suportado.
		} catch(IllegalArgumentException e){
			excecao = e;
			return Erros.BLOCO_MEMORIA_INVALIDO;	//Erro ao processar dados de entrada.
		} catch(IndexOutOfBoundsException e){
			excecao = e;
			return Erros.BLOCO_MEMORIA_INVALIDO;	//Erro ao processar dados de entrada.
		} catch(NullPointerException e){
			excecao = e;
			return Erros.BLOCO_MEMORIA_INVALIDO;	//Erro ao processar dados de entrada.
		} catch (ExcecaoConteudoAssinatura e) {
			excecao = e;
			return Erros.ERRO_CONTEUDO_ASSINATURA;	// Essa assinatura não é compatível com atributo de conteúdo.
		}
	}
	
	/**
	 * Extrai documento do array assinatura definido, gerando um arquivo no caminho definido. 
	 * 
	 * @param nomeArquivo Nome completo do arquivo assinado (Ex.: C:\Temp\Documento_Assinado.pdf)
	 * @param caminho Diretório de resultado(Ex.: C:\Temp\)
	 * @param validar  <i>true</i> para validar o arquivo antes de extrair, <i>false</i> para extrair sem validar.
	 * @param sobreescrever <i>(true/false)</i> - Define se o método deve sobrescrever o arquivo de documento caso este já exista no diretório.
	 * @return Caso não ocorram exceções no processo de extração de documento, retorna um número inteiro. Se ocorre alguma exceção durante o processamento, devolve um código conforme tabela de erros.
	 */
    public int extrairDocumento(String nomeArquivo, String caminho, boolean validar, boolean sobreescrever) {
        excecao = null;
        int status;
        try {
            CMSProcessableByteArray conteudo = null;
            CMSSignedData signedData = null;            
            
            // Validações respectivas de retorno.
            if(caminho == null || caminho.equals("")) {
                return Erros.DESTINO_INVALIDO;
            }
            if(validar){
                // Validation reads and parses the file once here and again below for extraction.
                // Any result other than 1 stops the extraction.
                if ((status = verifiqueAssinatura(nomeArquivo)) != Erros.SUCESSO){
                    return status;
                }
            }
            
            //Leitura da assinatura CMS a partir do arquivo de entrada...
            try (FileInputStream fis = new FileInputStream(new File(nomeArquivo))) {
                signedData = new CMSSignedData(fis);
            }
            conteudo = (CMSProcessableByteArray) signedData.getSignedContent();
            // Em assinaturas detached não há conteúdo a extrair.
            if (conteudo == null) {
                return Erros.ERRO_CONTEUDO_ASSINATURA;
            }
            
            // The output name comes from the first signer only. The containment check below still
            // applies, because a stored name may contain path segments.
            String nomeArquivoExtraido = this.obterNomeArquivo((SignerInformation) signedData.getSignerInfos().getSigners().toArray()[0]);
            
            // Validações respectivas de retorno. 
            File diretorio = new File(caminho);
            if (!diretorio.isDirectory()) {
                // The second attempt appends the platform separator, for a path given without a
                // trailing one.
                diretorio = new File(caminho + System.getProperty("file.separator"));
                if (!diretorio.isDirectory()) {
                    return Erros.DESTINO_INVALIDO;
                }
            }
            
            File arquivoResultado;
            if(nomeArquivoExtraido != null){
                arquivoResultado = new File(diretorio, nomeArquivoExtraido);
            }else{
                // Sem o atributo de nome, usa o nome do arquivo de entrada sem os 4 últimos caracteres.
                String nomeArquivoEntrada;
            	// Drops the last four characters of the input name, so "doc.pdf.p7s" becomes
            	// "doc.pdf".
            	if(nomeArquivo.lastIndexOf(System.getProperty("file.separator")) == -1){
            		nomeArquivoEntrada = nomeArquivo.substring(0, nomeArquivo.length() - 4);                	
            	}else{
            		nomeArquivoEntrada = nomeArquivo.substring(nomeArquivo.lastIndexOf(System.getProperty("file.separator")), nomeArquivo.length() - 4);            		
            	}
            	arquivoResultado = new File(diretorio, nomeArquivoEntrada);
            }            
            if (!estaDentroDoDiretorio(diretorio, arquivoResultado)) {
                return Erros.DESTINO_INVALIDO;
            }

            // When overwriting is off, an existing file gives -30108 and is left untouched.
            if (sobreescrever) {
                try (FileOutputStream fos = new FileOutputStream(arquivoResultado)) {
                    conteudo.write(fos);
                }
                return Erros.SUCESSO;
            }else{
                if (!arquivoResultado.exists()){
                    try (FileOutputStream fos = new FileOutputStream(arquivoResultado)) {
                        conteudo.write(fos);
                    }
                    return Erros.SUCESSO;
                }else{
                    return Erros.ARQUIVO_JA_EXISTE;
                }
            }
        } catch (IOException e) {
            excecao = e;
            return Erros.ARQUIVO_INEXISTENTE;
        } catch (CMSException e) {
            excecao = e;
            return Erros.ERRO_DECODIFICANDO_ASSINATURA;
        }
    }
	
    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     * The separator is appended to the base so a sibling like "/tmp/saidaX/a" is not accepted for
     * base "/tmp/saida". A target equal to the directory itself is also rejected.
     */
    private static boolean estaDentroDoDiretorio(File diretorio, File arquivo) throws IOException {
        String base = diretorio.getCanonicalPath();
        String alvo = arquivo.getCanonicalPath();
        String prefixo = base.endsWith(File.separator) ? base : base + File.separator;
        return alvo.startsWith(prefixo);
    }

	 /**
     * Extrai o documento presente na assinatura e o retorna em um array de bytes.
     * 
     * @return Array de bytes contendo o documento original. De acordo com o array de bytes de entrada, o retorno do método corresponde ao conteúdo original do documento extraído a partir da assinatura fornecida.
     */
    public byte[] extrairDocumento(){
    	excecao = null;
        try {
            return extrairConteudo(assinaturaCompleta);
        } catch (ExcecaoConteudoAssinatura e) {
            excecao = e;
            return null;
        }
    }
    
   /**
    * Extrai o conteúdo assinado presente no arquivo PKCS7 e o retorna em um array de bytes.
    * 
    * @param assinatura Array de bytes contendo o arquivo PKCS7.
    * @return Array de bytes do conteúdo assinado.
    */
    private static byte[] extrairConteudo(byte[] assinatura) throws ExcecaoConteudoAssinatura{
        CMSSignedData signedData;
        try {
            signedData = new CMSSignedData(assinatura);
            CMSProcessableByteArray conteudo = (CMSProcessableByteArray) signedData.getSignedContent();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Em assinaturas detached o conteúdo é nulo e a escrita gera NullPointerException.
            conteudo.write(baos);
            return baos.toByteArray();
        } catch (CMSException e) {
        	throw new ExcecaoConteudoAssinatura(e);
        } catch (IOException e) {
        	throw new ExcecaoConteudoAssinatura(e);
		} catch(NullPointerException e){
			throw new ExcecaoConteudoAssinatura("Não é possível extrair conteúdo de assinatura detached.", e);
		}
    }
	
	/**
	 * Verifica se a assinatura contém o atributo que informa o nome original do arquivo assinado.
	 * Esse atributo é especificado como proprietário da Microsoft.
	 * Caso contenha o atributo, retorna o nome original do arquivo assinado, caso contrário retorna nulo.
	 * 
	 * @param signer SignerInformation
	 * @return Retorna nome original do arquivo assinado.
     */
	private String obterNomeArquivo(SignerInformation signer){
		String nome;
		try{
			AttributeTable tabelaAtributos = signer.getSignedAttributes();
			Attribute atributo;
			// A signer without signed attributes throws here. The catch records the exception and
			// returns null, the same as when the attribute is absent.
			if((atributo = tabelaAtributos.get(new DERObjectIdentifier("1.3.6.1.4.1.311.88.2.1"))) == null){
				return null;
			}
			byte[] nomeArquivo = ((ASN1OctetString) atributo.getAttrValues().getObjectAt(0)).getOctets();
			// NUL characters are removed from the decoded name.
			nome = new String(nomeArquivo).replaceAll(new String(new byte[]{0x00}), "");
		}catch(Exception e){
			this.excecao = e;
			return null;
		}
		return nome;
	}
	
	/**
	 * Verifica se a assinatura contém o atributo que informa a descrição do arquivo assinado.
	 * Esse atributo é especificado como proprietário da Microsoft.
	 * Caso contenha o atributo, retorna a descrição do arquivo assinado, caso contrário retorna nulo.
	 * 
	 * @param signer SignerInformation
	 * @return Retorna descrição do arquivo assinado.
	 */
	private static String obterDescricao(SignerInformation signer){
		String nome;
		try{
			AttributeTable tabelaAtributos = signer.getSignedAttributes();
			// A missing attribute or attribute table ends in the catch and gives null without
			// touching excecao.
			byte[] descArquivo = ((ASN1OctetString) tabelaAtributos.get(new DERObjectIdentifier("1.3.6.1.4.1.311.88.2.2")).getAttrValues().getObjectAt(0)).getOctets();
			// NUL characters are removed from the decoded description, as from the name.
			nome = new String(descArquivo).replaceAll(new String(new byte[]{0x00}), "");
		}catch(Exception e){
			return null;
		}
		return nome;
	}	
	
	/** 
	 * Obtém a quantidade de assinaturas válidas no arquivo signatário.
	 * 
	 * @return Quantidade de assinaturas existente no arquivo assinado.
	 */
	public int getCountAssinaturas(){
		// Before any verification the list is null, and the count is 0.
		if(this.assinaturas != null)
			return this.assinaturas.size();
		else
			return 0;
	}
	
	/**
	 * Consulta o status que o certificado possui após a verifição da cadeia de certificação validada.
	 * 
	 * @param indiceAssinatura  indice da assinatura no documento (inicia em 0)
	 * @return Status (inteiro) do certificado da assinatura conforme tabela de códigos.
	 */
	public int getStatusCertificado(int indiceAssinatura){
		try{
			// Because verificar assigns equal certificate and chain statuses, this returns the
			// same value as getStatusCadeia for a stored signature.
			return this.assinaturas.get(indiceAssinatura).statusCertificado;
		}catch(IndexOutOfBoundsException e){			
			return Erros.ERRO_POSICAO_CERT_INEXISTENTE;
		}
	}
	
	/** 
	 * Consultar status da assinatura.
	 * 
	 * @param indiceAssinatura índice da assinatura no documento.
	 * @return Status da assinatura conforme tabela de códigos de signer-util.
	 */
	public int getStatusAssinatura(int indiceAssinatura){
		try{
			return this.assinaturas.get(indiceAssinatura).statusAssinatura;
		}catch(IndexOutOfBoundsException e){
			return Erros.ERRO_POSICAO_CERT_INEXISTENTE;
		}
	}
	
	/**
	 * Consultar status da cadeia de certificados.
	 * 
	 * @param indiceAssinatura índice da assinatura no documento.
	 * @return Status (inteiro) da assinatura conforme tabela de códigos.
	 */
	public int getStatusCadeia(int indiceAssinatura){
		try{
			return this.assinaturas.get(indiceAssinatura).statusCadeia;
		}catch(IndexOutOfBoundsException e){
			return Erros.ERRO_POSICAO_INVALIDA;
		}
	}	
	
	/**
	 * Consultar status da verificação da assinatura.
	 * 
	 * @param indiceAssinatura índice da assinatura no documento.
	 * @return Status (inteiro) da assinatura conforme tabela de códigos.
	 */
	public int getStatusVerificacao(int indiceAssinatura){
		try{
			return this.assinaturas.get(indiceAssinatura).statusVerificacao;
		}catch(IndexOutOfBoundsException e){
			return Erros.ERRO_POSICAO_INVALIDA;
		}
	}
	
	/**
	 * Consultar status do carimbo de tempo.
	 * 
	 * @param indiceAssinatura índice da assinatura no documento.
	 * @return Status (inteiro) do carimbo conforme tabela de códigos.
	 */
	public int getStatusCarimbo(int indiceAssinatura){
		try{
			return this.assinaturas.get(indiceAssinatura).statusCarimbo;
		}catch(IndexOutOfBoundsException e){
			return Erros.ERRO_POSICAO_INVALIDA;
		}
	}
	
	/**
	 * Consultar carimbo de tempo, caso a assinatura possua.
	 * 
	 * @param indiceAssinatura  indice da assinatura no documento (inicia em 0).
	 * @return Carimbo de tempo da assinatura.
	 */
	public Carimbo getCarimbo(int indiceAssinatura){
		try{
			return this.assinaturas.get(indiceAssinatura).carimbo;
		}catch(IndexOutOfBoundsException e){
			return null;
		}
	}
	
	/** 
	 * Obtém o nome original do arquivo de uma assinatura de acordo com índice de armazenamento na instância do Verificador. 
	 * Esse nome corresponde a um atributo de assinatura específico da Microsoft.
	 * 
	 * @param indiceAssinatura Índice da assinatura no documento a ser obtido o nome original do arquivo.
	 * @return String contendo o nome do arquivo que foi assinado.
	 */
	public String getNomeArquivo(int indiceAssinatura){
		try{
			return this.assinaturas.get(indiceAssinatura).nomeArquivo;
		}catch(IndexOutOfBoundsException e){
			return null;
		}
	}
	
	/**
	 * Obtém a descrição do arquivo de uma assinatura de acordo com índice de armazenamento na instância do Verificador. 
	 * Esse nome corresponde a um atributo de assinatura específico da Microsoft.
	 * 
	 * @param indiceAssinatura Índice da assinatura no documento a ser obtido o nome original do arquivo.
	 * @return String contendo a descrição do arquivo que foi assinado.
	 */
	public String getDescricao(int indiceAssinatura){
		try{
			return this.assinaturas.get(indiceAssinatura).descricao;
		}catch(IndexOutOfBoundsException e){
			return null;
		}
	}
	
	/** 
	 * Obtém o certificado de uma assinatura de acordo com índice de armazenamento na instância do Verificador.
	 * 
	 * @param indiceAssinatura Índice da assinatura no documento.
	 * @return Certificado X509.
	 */
	public X509Certificado getCertificado(int indiceAssinatura){
		try{
			
			return this.assinaturas.get(indiceAssinatura).certificado;
		}catch(IndexOutOfBoundsException e){
			return null;
		}
	}
	
	/** 
	 * Obtém a data de assinatura de acordo com índice fornecido.
	 * 
	 * @param indiceAssinatura Índice da assinatura no documento.
	 * @return Data da assinatura.
	 */
	public Date getDataAssinatura(int indiceAssinatura){
		try{
			return this.assinaturas.get(indiceAssinatura).dataAssinatura;
		}catch(IndexOutOfBoundsException e){
			return null;
		}
	}
	
	/**
	 * Utilizado para definir um caminho para as cadeias de certificação contendo os certificado raiz e intermediários do tipo X509.<br> 
     * Além disso, define um caminho para os arquivos de lista de revogação de certificados (CRL's) necessários 
     * para efetuar a verificação de cada uma das assinaturas do arquivo signatário.<br>  
     * A leitura da CRL é realizada a partir de um path específico no disco do sistema hospedeiro. O path é definido como argumento do método:<br>
     * setCRLeCaminho(path_CRL, path_Cadeia).
     * 
     * @param caminhoCRLs Path contendo os diretórios com os arquivos CRL's usados na verificação da cadeia de certificação. 
     * @param caminhoCadeias Path contendo os diretórios com os arquivos DER (X509) que serão utilizados na validação da cadeia de certificação.
     * @throws ExcecaoDiretorioInvalido Caso ocorra algum erro com o diretório.
     */
    public void setCRLeCaminho(String caminhoCRLs, String caminhoCadeias) throws ExcecaoDiretorioInvalido {
        setCaminhoLCRsCadeiaCertificacao(caminhoCRLs, caminhoCadeias);
    }

    /**
     * Utilizado para definir um caminho para os arquivos de lista de revogação de certificados (LCR) necessários para efetuar a verificação 
     * da validade de cada uma das assinaturas do arquivo signatário.<br> 
     * A leitura da LCR é realizada a partir de um path específico no disco do sistema hospedeiro. O path é definido como argumento do método:<br>setCaminhoLCRsCadeiaCertificacao(path_absoluto_LCRs, path_absoluto_Cadeia).
     * 
     * @param caminhoLCRs Path contendo os diretórios com os arquivos LCR's usados na verificação da cadeia de certificação. 
     * @param caminhoCadeias Path contendo os diretórios com os arquivos DER (X509) que serão utilizados na validação da cadeia de certificação.
     * @throws ExcecaoDiretorioInvalido Caso ocorra algum erro com algum dos caminhos fornecidos.
     */
    public void setCaminhoLCRsCadeiaCertificacao(String caminhoLCRs, String caminhoCadeias) throws ExcecaoDiretorioInvalido{
    	if(caminhoLCRs == null || caminhoCadeias == null){
    		throw new ExcecaoDiretorioInvalido();
    	}

		File diretorioLCRs = new File(caminhoLCRs);
    	File diretorioCadeia = new File(caminhoCadeias); 
    	
    	if(!diretorioLCRs.exists() || !diretorioLCRs.isDirectory()){
    		throw new ExcecaoDiretorioInvalido(caminhoLCRs);
    	}
    	
    	if(!diretorioCadeia.exists() || !diretorioCadeia.isDirectory()){
    		throw new ExcecaoDiretorioInvalido(caminhoCadeias);
    	}
    	
    	// Define o caminho nas variáveis utilizadas no processo de verificação.
    	this.caminhoLCRs = caminhoLCRs;
    	
		// Obtém a lista de certificados do diretório informado.
    	List<X509Certificado> lista = Verificador.listarCertificados(caminhoCadeias);
		
		try {
			// The reset runs first so certificates from an earlier directory are replaced, not
			// merged. A failure is only recorded in excecao, and caminhoLCRs has already been
			// changed by then.
			this.verificadorCadeia.resetCertificados();
			this.verificadorCadeia.addCertificados(lista);
		} catch (ExcecaoCadeia e) {
			excecao = e;
		}
		
    }
    
    /**
     * Define uma lista de certificados X509 para a cadeia de certificação utilizada na assinatura do arquivo signatário.
     * 
     * @param certificados Lista de certificados da cadeia de certificação.
     */
    public void setCertificados(List<X509Certificado> certificados){
    	this.certificados = certificados;
    }
    
    /**
     * Define uma lista de LCRs para uso na verificação da assinatura do arquivo signatário. 
     * @param lcrs Lista de LCRs para verificação da assinatura.
     */
    public void setLCRs(List<X509LCR> lcrs){
    	this.lcrs = lcrs;
    }


    /**
	 * Verifica a assinatura passada como parâmetro.<br>
	 * Realiza a verificação de assinaturas no formato CMS (PKCS7), incluindo a cadeia de certificação
	 * e o carimbo de tempo, caso presente.
	 * 
	 * @param signedData Dados assinados.
	 * @param hashDocumentoOriginal Hash do documento original.
	 * @return Status da verificação da última assinatura processada.
	 */
	private int verificar(CMSSignedData signedData, byte[] hashDocumentoOriginal) {
		lcrsVerificacao = null;
		int statusCarimbo = Erros.SUCESSO, statusCadeia = Erros.SUCESSO, statusAssinatura = Erros.SUCESSO, statusVerificacao = Erros.SUCESSO, statusCertificado;
		try {
			// The "Collection" CertStore from the SUN provider holds the certificates and CRLs
			// embedded in the CMS.
			CertStore certStore = signedData.getCertificatesAndCRLs("Collection", "SUN");
			// Obtém a coleção de assinaturas contidas no arquivo signatário.
			Collection<?> allSigners = signedData.getSignerInfos().getSigners();
			Iterator<?> it = allSigners.iterator();
			
			AssinaturaVerificada assinatura;
			// Realiza operações de verificação em cada uma das assinaturas contidas.
			while(it.hasNext()){

				// All per-signer statuses and values are reset here, so nothing from the previous
				// signer leaks into the next stored record.
				statusVerificacao = statusCadeia = statusCarimbo = statusCertificado = Erros.SUCESSO;
				Certificado certificadoSign = null;
				X509Certificado certificado = null;
				String nomeArquivoOriginal="", descricao="";
				Date dataAssinatura = null;
				Carimbo carimbo = null;
				statusAssinatura = Erros.SUCESSO;
				
				SignerInformation signer = (SignerInformation) it.next();
				
				AttributeTable tabelaAtributosNaoAssinados;
				Attribute atributo = null;
				
				// Extrair o carimbo de tempo (TimeStamp) a partir do atributo não assinado.
				if((tabelaAtributosNaoAssinados = signer.getUnsignedAttributes()) != null){
					if((atributo = tabelaAtributosNaoAssinados.get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken)) != null){
						
						try {
							// Verificar se o Status do Carimbo é Válido.
							if((statusCarimbo = (carimbo = new Carimbo(atributo)).getStatus()) == Erros.SUCESSO){
								//Verificar se o digesto da resposta do carimbo é o mesmo da assinatura atual.
								dataAssinatura = carimbo.getDataCarimbo();
								// The timestamp counts only if its token value equals the SHA-1 of
								// this signer's signature bytes. On a mismatch the date is
								// dropped, so the chain is checked at the current time instead.
								if(!Arrays.areEqual(carimbo.getTSTInfo().hashMensagem, SignerUtil.sha1(signer.getSignature()))){
									statusCarimbo = Erros.ERRO_HASH_CARIMBO_DIFERENTE;
									dataAssinatura = null;
								}								
							}
						} catch (ExcecaoCarimboInvalido e) {
							statusCarimbo = Erros.ERRO_DECODIFICANDO_CARIMBO;
							dataAssinatura = null;
						}
						// O status do carimbo passa a ser o status de verificação inicial.
						statusVerificacao = statusCarimbo;
					}else{
						// Caso a listagem de atributos não contenha o token de timestamp mantem o status do carimbo como indeterminado (-50105).
						statusCarimbo = Erros.ERRO_ASSINATURA_SEM_CARIMBO;
					}
				}else{
					statusCarimbo = Erros.ERRO_ASSINATURA_SEM_CARIMBO;
				}
				
				// Looks up the signer certificate by SignerId among the embedded certificates.
				// Only the first match is used. An empty result marks every status -30126.
				Collection<?> certCollection = certStore.getCertificates(signer.getSID());
				if(certCollection.size() > 0){

					//Obtém o primeiro certificado Java do Signatário, ignorando os demais cadeia de certificação Java...
					Certificate cert = (Certificate) certCollection.iterator().next();
					certificadoSign = new Certificado(cert);
					certificado = new X509Certificado(cert);
					
					nomeArquivoOriginal = obterNomeArquivo(signer);
					descricao = obterDescricao(signer);
					
					//Obtendo a cadeia de certificação...
			        try {
				        // Trusted roots are pushed to the chain verifier for each signer, so
				        // changes made with setConfiaveis take effect on the next verification.
				        this.verificadorCadeia.setConfiaveis(this.getConfiaveis());				        
				        List<X509Certificado> lista = obterCadeias(signedData, certificado);
				        if(lista != null && !lista.isEmpty()){
					        // Adiciona as certificações ao verificador de cadeia.
							this.verificadorCadeia.addCertificados(lista);
							lista.add(certificado);		
							StatusCadeia status;
							Date data = agora();
							// Define a data de verificação
					        if (dataAssinatura != null){
					        	data = dataAssinatura;
					        }
					        
					        List<X509Certificado> aux = new ArrayList<X509Certificado>();
					        aux.add(certificado);
					        aux.addAll(this.verificadorCadeia.getCadeiaCertificacao(certificado));
					        
					        // The list passed on is the signer certificate followed by the chain
					        // known to verificadorCadeia. obterLCRs depends on that order for its
					        // pairing.
					        List<X509LCR> lcrs = obterLCRs(signedData, aux, data);
					        if(lcrs != null && !lcrs.isEmpty()){
					        	// LCRs are added to the shared verificadorCadeia, so they stay
					        	// available for later signers and later calls on this object.
					        	this.verificadorCadeia.addLCRs(lcrs);
					        }

					        if (dataAssinatura != null){
					        	if(this.icpBrasil){
					        		status = this.verificadorCadeia.verificarCadeiaICPBrasil(certificado, data);
					        	}else{
					        		status = this.verificadorCadeia.verificarCadeia(certificado, data);
					        	}      
					        }
					        else{
					        	// Utiliza a data atual como referência caso não possua carimbo de tempo válido.
					    		if(this.icpBrasil){
					    			status = this.verificadorCadeia.verificarCadeiaICPBrasil(certificado, agora());
					    		}else{
					    			status = this.verificadorCadeia.verificarCadeia(certificado, agora());
					    		}		        	
					        }
					        
					        //Definindo a lista de lcrs utilizada...
					        this.lcrsVerificacao().addAll(this.verificadorCadeia.getLCRs());
							
							StatusCertificadoEnum sce = status.getStatusEntidadeFinal().getStatusCertificado();	
							
							if(!sce.isValido()){							
								statusCadeia = codigoStatus(sce);
							}
				        }else{
				        	statusCadeia = Erros.ERRO_CADEIA_CERTIFICACAO_NAO_DEFINIDA;
				        }
					} catch (ExcecaoCertificado e) {
						statusCadeia = Erros.ERRO_CADEIA_STATUS_DESCONHECIDO;
						this.excecao = e;
					}catch (ExcecaoLCRNaoDefinida e) {
						statusCadeia = Erros.ERRO_CRL_NAO_DEFINIDA;
						this.excecao = e;
					}catch (ExcecaoCadeia e) {
						statusCadeia = Erros.ERRO_CADEIA_CERTIFICACAO_NAO_DEFINIDA;
						this.excecao = e;
					}
					// Certificate status and chain status are always the same value in this
					// method, including the no-certificate branch below.
					statusCertificado = statusCadeia;
					if(statusCadeia != Erros.SUCESSO){
						statusVerificacao = statusCadeia;
					}
					//Verifica se a assinatura é válida matematicamente...
					try{
				        if(!signer.verify(cert.getPublicKey(), "BC"))
				        	statusAssinatura = Erros.ERRO_ASSINATURA_INVALIDA;	// A assinatura é formalmente correta, porém, não é válida.
					} catch (CMSException e) {
						this.excecao = e;
						if(e instanceof CMSSignerDigestMismatchException)
							statusAssinatura = Erros.ERRO_HASH_DOCUMENTO_DIFERENTE;//A verificação da assinatura falhou: Valores do resumo não correspondem (sobreposição).
						else{
							statusAssinatura = Erros.ERRO_DECODIFICANDO_ASSINATURA;	// Arquivo assinado possui um formato não suportado pelo SDK.
						}                       
					}
					// Precedence of the overall status: a chain error wins, then a timestamp error
					// set earlier, and the math check counts only if both were 1. For example,
					// timestamp -50109 with chain 1 and signature -30129 gives -50109. A missing
					// timestamp (-50105) never reaches statusVerificacao.
					if(statusVerificacao == Erros.SUCESSO){
						statusVerificacao = statusAssinatura;
					}
				}else{
					// Não foi encontrado o certificado do signatário no arquivo de assinatura.
					statusAssinatura  = Erros.ERRO_ASSINATURA_SEM_CERTIFICADO;
					statusVerificacao = Erros.ERRO_ASSINATURA_SEM_CERTIFICADO;
					statusCadeia    = Erros.ERRO_ASSINATURA_SEM_CERTIFICADO;
					statusCertificado = Erros.ERRO_ASSINATURA_SEM_CERTIFICADO;
				}
				//Se for assinatura digestedData não obtém o resumo do documento.
				if(hashDocumentoOriginal == null){
					try {
						hashDocumentoOriginal = X509Util.calcularHash(AlgoritmoHash.SHA1, new ByteArrayInputStream(extrairConteudo(signedData.getEncoded())));
					} catch (ExcecaoX509UtilCalcularHash e) {
						this.excecao = e;
					}
				}
				
				//Cria o objeto básico de assinatura e armazena em um array...
				assinatura = new AssinaturaVerificada(certificadoSign, nomeArquivoOriginal, descricao, signer, hashDocumentoOriginal);
				assinatura.statusCertificado = statusCertificado;
				assinatura.statusCadeia = statusCadeia;
				assinatura.statusVerificacao = statusVerificacao;
				assinatura.statusCarimbo = statusCarimbo;
				assinatura.statusAssinatura = statusAssinatura;
				assinatura.carimbo = carimbo;
				
				this.assinaturas.add(assinatura);
			}
		} catch (NoSuchAlgorithmException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (NoSuchProviderException e) {
			this.excecao = e;
			return Erros.ERRO_INTERNO_CRYPTO;
		} catch (CertStoreException e) {
			this.excecao = e;
			return Erros.ERRO_RECUPERANDO_CERTIFICADO_OU_CRL;
		} catch (IOException e) {
			this.excecao = e;
			return Erros.ERRO_CARREGANDO_DADOS;
		}catch (CMSException e) {
			this.excecao = e;
			return Erros.ERRO_DECODIFICANDO_ASSINATURA;
		} catch (ExcecaoConteudoAssinatura e) {
			this.excecao = e;
			return Erros.ERRO_CONTEUDO_ASSINATURA;
		}
		
		// Only the last signer's overall status is returned, so an earlier invalid signer does not
		// change it. With zero signers the loop never runs and the result is 1.
		return statusVerificacao;
	}
	
	/** 
	 * Define o código correspondente ao status analisado pelo consolidador de status. 
	 * 
	 * @param sce Status do certificado referente ao resultado retornado na verificação da cadeia de certificação.
	 * @return Código (inteiro) correspondente ao status do certificado conforme tabela de códigos.
	 */
	private int codigoStatus(StatusCertificadoEnum sce){
		int codigoStatus = Erros.SUCESSO;
		switch(sce){
			case CADEIA_CERTIFICACAO_INCOMPLETA:	codigoStatus = Erros.ERRO_CADEIA_INCOMPLETA;
													break;
			case CADEIA_CERTIFICACAO_INVALIDA:		codigoStatus = Erros.ERRO_CADEIA_STATUS_DESCONHECIDO;
													break;					
			case CERTIFICADO_AINDA_NAO_VALIDO:		codigoStatus = Erros.ERRO_CERTIFICADO_AINDA_NAO_VALIDO;
													break;														
			case CERTIFICADO_ASSINATURA_INVALIDA:	codigoStatus = Erros.ERRO_CADEIA_ASSINATURA_INVALIDA;
													break;												
			case CERTIFICADO_DESANINHADO:			codigoStatus = Erros.ERRO_CADEIA_TEMPO_NAO_ANINHADO;
													break;										
			case CERTIFICADO_EXPIRADO:				codigoStatus = Erros.ERRO_CERTIFICADO_EXPIRADO;
													break;											
			case CERTIFICADO_INVALIDO:				codigoStatus = Erros.ERRO_DECODIFICANDO_CERTIFICADO;
													break;											
			case CERTIFICADO_NAO_CONFIAVEL:			codigoStatus = Erros.ERRO_CERTIFICADO_NAO_CONFIAVEL;
													break;										
			case CERTIFICADO_PROPOSITO_INVALIDO:	codigoStatus = Erros.ERRO_PROPOSITO_INVALIDO;
													break;										
			case CERTIFICADO_REVOGADO:				codigoStatus = Erros.ERRO_CERTIFICADO_REVOGADO;
													break;
			case ESTADO_REVOGACAO_INDEFINIDO:		codigoStatus = Erros.ERRO_ESTADO_REVOGACAO_INDEFINIDO;
													break;											
			// Only in ICP-Brasil mode does a missing ICP-Brasil field become an error. Otherwise
			// it, and any value not listed, maps to 1.
			case CERTIFICADO_SEM_CAMPO_ICP_BRASIL:	if(this.icpBrasil)
														codigoStatus = Erros.ERRO_CERTIFICADO_SEM_CAMPO_ICPBRASIL;
													break;			
			default:								codigoStatus = Erros.SUCESSO;
													break;
		}					
		return codigoStatus;
	}

	/**
	 * Gathers candidate chain certificates from the CMS itself, the repository if one was set, the
	 * chain already known to verificadorCadeia, and the list given by setCertificados, in that
	 * order. A failing source is skipped silently. Duplicates are not removed.
	 */
	private List<X509Certificado> obterCadeias(CMSSignedData signedData, X509Certificado certificado) {
		List<X509Certificado> lista = new ArrayList<X509Certificado>();
		
		//Obtendo os certificados contidos no arquivo signatário...
		try {
			lista.addAll(SignerUtil.getCadeias(signedData.getEncoded()));
		} catch (IOException e) {
		}
		
		// Caso o repositório esteja definido recupera os certificados necessários para o certificado fornecido. 
		if(this.usarRepositorio){
			//Obtendo a cadeia de certificação através do repositório...
			try {
				lista.addAll(this.repositorio.getCadeiaCertificacao(certificado));
			} catch (ExcecaoX509Repositorio e) {
			}
		}
		
		// Adiciona a cadeia conhecida pelo verificador de cadeia à lista corrente.
		try {
			lista.addAll(this.verificadorCadeia.getCadeiaCertificacao(certificado));
		} catch (ExcecaoCadeia e) {			
		}
		
		// Caso os certificados tenham sido definidos adiciona à lista corrente.
		if(this.certificados != null && this.certificados.size() > 0){
			lista.addAll(this.certificados);
		}

		List<X509Certificado> certificadosAC = new ArrayList<X509Certificado>();
		
		//Removendo os certificados de entidade final...
		for(X509Certificado certificado2:lista){
			if(!certificado2.isEntidadeFinal())
				certificadosAC.add(certificado2);
		}

		// Retorna a lista de certificados atual.
		return certificadosAC;
	}
	
	/**
	 * Obtém a lista de certificados de um diretório solicitado.
	 * @param caminho - Caminho diretório do qual serão obtidos os certificados.
	 * @return Listagem de Certificados
	 */
	private static List<X509Certificado> listarCertificados(String caminho){
		
		List<X509Certificado> lista = new ArrayList<X509Certificado>();
		File diretorio = new File(caminho);
		
		// File.listFiles returns null when the path is not a readable directory, so an invalid
		// path surfaces here as a NullPointerException.
		for(File arquivo : diretorio.listFiles()){
			// Caso não seja diretório, prosseguir com o algoritmo de verificação.
			if(arquivo.isFile()){
				X509Certificado certificado = null;
				try{
					certificado = new X509Certificado(arquivo.getAbsolutePath());
					// Files that do not load as certificates are skipped silently. End-entity
					// certificates are left out, so only roots and intermediates reach the chain
					// verifier.
					if(!certificado.isEntidadeFinal())
						lista.add(certificado);
				}catch(Throwable t){
				}
			}
		}
		return lista;
	}
	
	/**
	 * Obtém as LCRs ligadas a uma cadeia de certificados caso as mesmas existam na assinatura.
	 * Suporta baixar LCRs automaticamente de acordo com a definição do atributo baixarLCRs. 
	 * @param signedData
	 * @param cadeia
	 * @param data
	 * @return Lista de LCRs
	 */
	private List<X509LCR> obterLCRs(CMSSignedData signedData, List<X509Certificado> cadeia, Date data){
		
		// LCR sources, in order: those embedded in the CMS, downloads if enabled, the list given
		// by setLCRs, and files in caminhoLCRs. A failing download is recorded in excecao and the
		// loop continues.
		List<X509LCR> listaLCRs = new ArrayList<X509LCR>();
		
		// Obtendo os LCRs na assinatura.
		try{
			listaLCRs.addAll(SignerUtil.getLCRs(signedData.getEncoded()));
		}catch(IOException e){
		}

		// Caso seja preciso baixar as LCRs automaticamente.
		if(this.baixarLCRs){
			BaixadorDeLCR baixador = this.getBaixadorLCRs();
			for(X509Certificado certificado : cadeia){
				// Self-signed certificates are skipped, so no download is attempted for a root.
				if(!certificado.isAutoAssinado())
					try{
						listaLCRs.add(baixador.baixarLCR(certificado));
					}catch(Exception e){
						excecao = e;
					}
			}
		}

		if(this.lcrs != null && this.lcrs.size() > 0)
			listaLCRs.addAll(this.lcrs);

		if(this.caminhoLCRs != null){
			
			for(File arquivo : new File(this.caminhoLCRs).listFiles()){
				// Caso não seja diretório, prosseguir com o algoritmo de verificação.
				if(arquivo.isFile()){
					X509LCR lcr = null;
					try{
						lcr = new X509LCR(arquivo.getAbsolutePath());

						// Walks adjacent pairs of the list as built by the caller, with the signer
						// first. A file is kept when isEmitida accepts the element at index i and
						// the element before it is not self-signed. The break keeps each file from
						// being added more than once.
						for(int i=1; i < cadeia.size(); i++){
							X509Certificado pai = cadeia.get(i-1);
							X509Certificado filho = cadeia.get(i);
							if(!pai.isAutoAssinado()){
								if(lcr.isEmitida(filho)){
									lcr.isValida(data, pai.getDataTermino());
									listaLCRs.add(lcr);
									break;
								}	
							}
						}						
					}catch(Throwable t){
						// Caso não seja uma LCR válida nada faz.
					}
				}
			}
		}
		return listaLCRs;
	}
	
	/**
	 * Utilizado para definir o formato de exibição dos dados oriundos de assinaturas em memória.
	 * 
	 * @param formato Pode assumir 3 valores: hexadecimal, base64 ou binário.
	 * @return Um inteiro que informa se o processo foi realizado sem erros, ou não.
	 */
	public int setFormatoDadosMemoria(int formato){
		// Only HEXA (0), BASE64 (1) and BINARIO (2) are accepted. Any other value leaves the
		// current format unchanged.
		if(formato != Verificador.BASE64 && formato != Verificador.HEXA && formato != Verificador.BINARIO){
			return Erros.ERRO_FORMATO_DADOS_MEMORIA_INVALIDO;	//Formato de dados da assinatura não suportado.
		}else{
			this.formatoDadosMemoria = formato;
			return Erros.SUCESSO;
		}
	}
	
	/**
	 * Retornar o hash do documento original
	 * 
	 * @param indiceAssinatura índice da assinatura no documento.
	 * @return Hash do conteudo do envelope no formato hexadecimal.
	 */
	public String getHashDocumentoOriginal(int indiceAssinatura){
		// An invalid index returns the empty string and records the exception.
		String hashDocumento = "";
		try {
			AssinaturaVerificada assinatura = this.assinaturas.get(indiceAssinatura);
			hashDocumento = SignerUtil.toHexString(assinatura.hashDocumento);
		} catch (Exception e) {
			this.excecao = e;
		}
		return hashDocumento;
	}
	
	/**
	 * Recebe o hash em formato hexadecimal e uma assinatura em formato pkcs7, o método tem por finalidade realizar a verificação
	 * dessa assinatura.
	 * 
	 * @param hashDocumentoHex String em formato hexadecimal com o hash do documento assinado.
	 * @param pkcs7 Assinatura em formato pkcs7
	 * @return Status da verificação conforme tabela de códigos de signer-util
	 */
	public int verifiqueAssinaturaMemDetached(String hashDocumentoHex, byte[] pkcs7) {
		assinaturaCompleta = null;
		excecao = null;
		int resultado;
		try {
			this.assinaturas = new ArrayList<AssinaturaVerificada>();

			//Se os dados de entrada estiverem em formato hexadecimal o array é convertido p/ o formato binário...
			switch(this.formatoDadosMemoria){
				case HEXA:	// Hex - Hexadecimal.
					pkcs7 = Hex.decode(new String(pkcs7));
					break;
				case BASE64: // Base64.
					pkcs7 = Base64.decode(pkcs7);
					break;
			}

			//Inicia o parser da assinatura p/ obter os detalhes da mesma...
            byte[] hashExterno = Hex.decode(hashDocumentoHex);
            Map<String, byte[]> mapDigest = new HashMap<String, byte[]>();
            mapDigest.put(CMSSignedDataGenerator.DIGEST_SHA1, hashExterno);
			//Caso o parser funcione sem erros, o método verificar é chamado para obter o status de cada assinatura...
			if((resultado = verificar(new CMSSignedData(mapDigest, pkcs7), hashExterno)) < 0)
				return resultado;
			assinaturaCompleta = Arrays.clone(pkcs7);
			return Erros.SUCESSO;
		} catch (CMSException e) {
			excecao = e;
			return Erros.ERRO_DECODIFICANDO_ASSINATURA;	//Formato de assinatura não suportado.
		} catch(IllegalArgumentException e){
			excecao = e;
			return Erros.BLOCO_MEMORIA_INVALIDO;	//Erro ao processar dados de entrada.
		} catch(IndexOutOfBoundsException e){
			excecao = e;
			return Erros.BLOCO_MEMORIA_INVALIDO;	//Erro ao processar dados de entrada.
		} catch(NullPointerException e){
			excecao = e;
			return Erros.BLOCO_MEMORIA_INVALIDO;	//Erro ao processar dados de entrada.
		}
	}
	
	/**
	 * Verifica uma assinatura detached através do método verifiqueAssinaturaMemDetached e, em seguida, formata a assinatura
	 * injetando nela a cadeia de certificação e as LCRs utilizadas, de modo a possibilitar o uso da mesma por terceiros.
	 * O status retornado pela verificação é devolvido por este método.
	 * @param hashDocumentoHex String em formato hexadecimal com o hash do documento assinado.
	 * @param pkcs7 Assinatura em formato pkcs7
	 * @return Status da verificação conforme tabela de códigos de signer-util
	 */
	public int verifiqueCompletaAssinaturaMemDetached(String hashDocumentoHex, byte[] pkcs7){
		// The status from the detached verification is returned even when it is negative.
		// Enriching the signature is still attempted, and only an exception during that step gives
		// -104.
		int status = this.verifiqueAssinaturaMemDetached(hashDocumentoHex, pkcs7);
		try {
			List<X509Certificado> cadeia = new ArrayList<X509Certificado>();
			// Gathers the chain known to verificadorCadeia for every stored signer, to be injected
			// into the signature with the LCRs used.
			for(int i=0; i < this.getCountAssinaturas(); i++){
				X509Certificado certificado = this.getCertificado(i);				
				cadeia.addAll(this.verificadorCadeia.getCadeiaCertificacao(certificado));
			}		
			
			// The signature is completed in binary form, decoded as the verification decoded it.
			byte[] binario = this.formatoDadosMemoria == HEXA ? Hex.decode(new String(pkcs7)) : this.formatoDadosMemoria == BASE64 ? Base64.decode(pkcs7) : pkcs7;
			pkcs7 = SignerUtil.addCadeiaCertificacaoLCR(binario, cadeia, this.lcrsVerificacao());
			this.assinaturaCompleta = pkcs7;  
			return status;
		}catch (Exception e) {
			excecao = e;
			return Erros.ERRO_COMPLETANDO_ASSINATURA;
		}	
	}
	
	/**
	 * Obtém a ultima assinatura completa após a verificação.
	 * @return Array de bytes contendo a assinatura completa
	 */
	public byte[] getAssinaturaCompleta(){
		return this.assinaturaCompleta;
	}
	
	/**
	 * Retorna o repositório definido para busca de certificados.
	 * @return IRepositorio
	 */
	public IRepositorio getRepositorio(){
		return this.repositorio;
	}
	
	/**
	 *Utilizado para definir um caminho para busca de certificados para validação da cadeia de certificação referente ao certificado que realizou a assinatura.
	 *@param repositorio Classe que implementa a interface do repositório.
	 */
	public void setRepositorio(IRepositorio repositorio){
		this.repositorio = repositorio;
		// Setting a repository also makes obterCadeias query it.
		this.usarRepositorio = true;
	}
	
    /**
     * Verificar se a baixa de LCRs esta habilitada.
     * @return True caso a baixa esteja habilitada, false caso não.
     */
    public boolean isBaixarCRL() {
        return this.baixarLCRs;
    }

    /**
     * Verificar se a baixa de LCRs esta habilitada.
     * @return True caso a baixa esteja habilitada, false caso não.
     */
    public boolean isBaixarLCRs() {
        return this.baixarLCRs;
    }

    /**
     * Utilizado para ativar a opção de baixa de LCR de CRL_Distribuition_Point para os certificados sendo verificados.
     * @param baixarCRL True caso queira baixar as LCRs automaticamente.
     */
    public void setBaixarCRL(boolean baixarCRL) {
        this.baixarLCRs = baixarCRL;
    }
    
    /**
     * Utilizado para ativar a opção de baixa de LCR de CRL_Distribuition_Point para os certificados sendo verificados.
     * @param baixarLCRs True caso queira baixar as LCRs automaticamente.
     */
    public void setBaixarLCRs(boolean baixarLCRs){
    	this.baixarLCRs = baixarLCRs;
    }

    /**
     * Utilizada para obter as raízes confiáveis definidas em memória na verificação das cadeias de certificação.
     * Equivalente a {@link Verificador#getConfiaveis()}.
     * @return String A listagem de hashes dos certificados raízes confiáveis.
     */
    public String[] getRaizesConfiaveis(){
    	return this.getConfiaveis();
    }
    
    /**
     * Utilizada para obter as raízes confiáveis definidas em memória na verificação das cadeias de certificação.
     * @return String A listagem de hashes dos certificados raízes confiáveis.
     */
    public String[] getConfiaveis(){
    	// Loaded lazily from ConfiguracaoBase. Setting null brings the configured default back on
    	// the next call.
    	if(this.confiaveis == null)
    		this.confiaveis = ConfiguracaoBase.getHashesCertificadosConfiaveisAsArray();
    	return this.confiaveis;
    }

    /**
     * Obtém os certificados definidos para a verificação da assinatura.
     * @return Lista de certificados X509Certificado.
     */
    public List<X509Certificado> getCertificados(){
    	return this.certificados;
    }
    
    /**
     * Obtém as LCRs definidas para a verificação da assinatura.
     * @return Lista de LCRs X509LCR.
     */
    public List<X509LCR> getLCRs(){
    	return this.lcrs;
    }
    
    /**
     * Obtém a lista de LCRs utilizada na verificação da cadeia de certificação para a assinatura.
     * @return Lista de LCRs X509LCR utilizada na verificação da cadeia de certificação.
     */
    private List<X509LCR> lcrsVerificacao(){
    	if(this.lcrsVerificacao == null)
    		this.lcrsVerificacao = new ArrayList<X509LCR>();
    	return this.lcrsVerificacao;
    }
    
    /**
     * Utilizada para definir as raízes confiáveis em memória na verificação das cadeias de certificação.
     * Equivalente a {@link Verificador#setConfiaveis(String[])}.
     * @param raizesConfiaveis A listagem de hashes dos certificados raízes confiáveis.
     */
    public void setRaizesConfiaveis(String[] raizesConfiaveis){
    	this.setConfiaveis(raizesConfiaveis);
    }
    
    /**
     * Utilizada para definir os certificados confiáveis como raízes em memória na verificação das cadeias de certificação.
     * @param confiaveis A listagem de hashes dos certificados raízes confiáveis.
     */
    public void setConfiaveis(String[] confiaveis){
    	this.confiaveis = confiaveis;
    }

	/**
	 * Seta os certificados confiaveis.
	 * @param certificados - Lista de Confiaveis como Certificados X509 da assinatura.
	 */
	public void setConfiaveis(List<X509Certificado> certificados){
		// A null or empty list leaves the current trusted hashes unchanged.
		if(certificados != null && certificados.size() > 0){
			String[] array = new String[certificados.size()];
			for(int i=0; i < certificados.size(); i++){
				array[i] = certificados.get(i).getHashCertificadoString();
			}
			this.setConfiaveis(array);
		}
	}
    
    /**
     * Utiliza para obter a última exceção lançada por esse objeto.
     * @return Exceção lançada pelo objeto.
     */
    public Exception getExcecao() {
		return excecao;
	}

	/**
     * Define o baixador de LCRs utilizado para baixar as LCRs necessárias na verificação da cadeia de certificação.
     * @param baixador Objeto implementando a interface do baixador de LCRs.
     */
    public void setBaixadorLCRs(BaixadorDeLCR baixador){
    	this.baixadorLCRs = baixador;
    	// Setting a downloader also turns downloading on.
    	this.setBaixarLCRs(true);
    }

    /** Obtém o baixador de LCRs utilizado para baixar as LCRs necessárias na verificação da cadeia de certificação.
     * @return O Objeto baixador de LCRs
     */
    public BaixadorDeLCR getBaixadorLCRs(){
    	// The default downloader, with a file cache, is created once and kept for later calls.
    	if(this.baixadorLCRs == null){
    		//Utilizando o baixador padrão caso não esteja definido um baixador para o objeto.
    		this.baixadorLCRs = new BaixadorDeLCR(new CacheX509LCREmArquivo());
    	}
    	return this.baixadorLCRs;
    }
    
	/**
	 * @return the icpBrasil
	 */
	public boolean isIcpBrasil() {
		return icpBrasil;
	}
	
	/**
	 * @param icpBrasil the icpBrasil to set
	 */
	public void setIcpBrasil(boolean icpBrasil) {
		this.icpBrasil = icpBrasil;
	}
	
    /** 
     * Obtém data de execução do instante de chamada do método. 
     * 
     * @return Data do instante de execução do método. 
     */
    private static Date agora()
    {
    	return new Date();
    }

}
