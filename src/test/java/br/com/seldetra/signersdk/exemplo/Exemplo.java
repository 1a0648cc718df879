/*
 * Command-line example. It signs a file with a PKCS#12 key and puts the certificate chain and CRL
 * from the given folders into the signature. It then verifies the resulting .p7s against the root
 * hash given, prints each signer's statuses and extracts the document into an "extraido"
 * subfolder. Each step prints its return code and keeps going, so a failed signature still leads
 * to the verification attempt.
 */
package br.com.seldetra.signersdk.exemplo;

import br.com.seldetra.signersdk.signer.Assinador;
import br.com.seldetra.signersdk.signer.Verificador;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

/**
 * Exemplo de uso: assina um arquivo com a cadeia e as LCRs incluídas, verifica a assinatura e extrai o documento.
 * <p>
 * Argumentos: arquivo.p12 senha arquivo pastaSaida pastaCadeia pastaLCRs hashRaiz
 */
public class Exemplo
{
	public static void main(String[] args) throws Exception
	{
		// All seven arguments are required. Otherwise it prints the usage and exits with status 2.
		if(args.length != 7)
		{
			System.out.println("Uso: <arquivo.p12> <senha> <arquivo> <pastaSaida> <pastaCadeia> <pastaLCRs> <hashRaiz>");
			System.exit(2);
		}
		RepositorioPkcs12 repositorio = new RepositorioPkcs12(args[0], args[1]);
		// The key store is read a second time just to find the alias. The signer needs the alias,
		// not just the repository.
		String alias = primeiroAlias(args[0], args[1]);

		Assinador assinador = new Assinador(repositorio);
		assinador.incluirCaminho(true);
		assinador.incluirCRL(true);
		assinador.setBaixaCRL(false);
		assinador.setCRLeCaminho(args[5], args[4]);
		System.out.println("Assinatura: " + assinador.assineArquivo(args[2], args[3], "Exemplo", alias));

		// Rebuilds the path the signer writes to: the input file name plus ".p7s", in the output
		// folder.
		String p7s = new File(args[3], new File(args[2]).getName() + ".p7s").getPath();
		Verificador verificador = new Verificador(args[4]);
		verificador.setCaminhoLCRsCadeiaCertificacao(args[5], args[4]);
		verificador.setConfiaveis(new String[] {args[6]});
		System.out.println("Verificação: " + verificador.verifiqueAssinatura(p7s));
		for(int i = 0; i < verificador.getCountAssinaturas(); i++)
		{
			// getCertificado returns null for an index with no signer. The loop stays within the
			// counted signers.
			System.out.println("  Assinante " + i + ": " + verificador.getCertificado(i).getX509Certificate().getSubjectX500Principal());
			System.out.println("    assinatura " + verificador.getStatusAssinatura(i) + ", cadeia " + verificador.getStatusCadeia(i) + ", carimbo " + verificador.getStatusCarimbo(i));
		}
		File extraido = new File(args[3], "extraido");
		// The extraction output folder is created first, since extraction into a missing folder
		// fails.
		extraido.mkdirs();
		System.out.println("Extração: " + verificador.extrairDocumento(p7s, extraido.getPath(), true, true));
	}

	private static String primeiroAlias(String arquivo, String senha) throws Exception
	{
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream entrada = new FileInputStream(arquivo))
		{
			keyStore.load(entrada, senha.toCharArray());
		}
		// Takes the first alias the store lists. An empty store makes nextElement throw.
		return keyStore.aliases().nextElement();
	}
}
