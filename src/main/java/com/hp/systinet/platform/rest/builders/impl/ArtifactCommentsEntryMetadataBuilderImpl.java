/*
 * Turns a repository comment into Atom-style entry metadata. buildCommentMetadata creates an empty
 * DocumentMetadata, and generateNativeAtomEntryProperties fills in its id, updated date, title,
 * HTML summary, links and optional xml:base from the comment and the command. The summary comes
 * from resolveExpressions, which HTML-escapes the comment text except for ${...} expressions it
 * can turn into anchors to artifacts fetched through the injected repositoryService.
 * generateEntryLinks adds one alternate link to the UI page of the command's artifact, aimed at
 * this comment. repositoryService must be set before building any comment whose text holds an
 * expression.
 */
package com.hp.systinet.platform.rest.builders.impl;

import com.hp.systinet.platform.rest.builders.ArtifactCommentsEntryMetadataBuilder;
import com.hp.systinet.platform.rest.builders.CommentEntryMetadataCommand;
import com.hp.systinet.platform.rest.l10n.L10nPlatformRest;
import com.hp.systinet.platform.rest.l10n.Messages;
import com.hp.systinet.repository.RepositoryService;
import com.hp.systinet.repository.exceptions.AccessControlException;
import com.hp.systinet.repository.exceptions.RepositoryException;
import com.hp.systinet.repository.sdm.ArtifactBase;
import com.hp.systinet.repository.sdm.properties.Uuid;
import com.hp.systinet.repository.structures.ArtifactPartSelector;
import com.hp.systinet.repository.util.PropertiesUtil;
import com.hp.systinet.sc.comments.Comment;
import com.hp.systinet.sc.util.Expression;
import com.hp.systinet.sc.util.StringReplacement;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hp.symphony.rest.resource.meta.DocumentMetadata;
import org.hp.symphony.rest.resource.meta.model.LinkBean;
import org.hp.symphony.rest.resource.meta.model.TextBean;
import org.springframework.beans.factory.annotation.Required;

public class ArtifactCommentsEntryMetadataBuilderImpl implements ArtifactCommentsEntryMetadataBuilder {

	/**
	 * Used only by the expression replacer, to fetch artifacts named by a uuid parameter.
	 */
	private RepositoryService repositoryService;

	private static final Log log = LogFactory.getLog(ArtifactCommentsEntryMetadataBuilderImpl.class);

	/**
	 * Matches ${ name ( key=value & key=value ) } with a word name, optional whitespace around the
	 * parts and zero or more &-joined pairs; for example ${link(uuid=123)} matches with group 1
	 * "link" and group 2 "uuid=123".
	 */
	private static final String EXPRESSION_REGEX = "\\$\\{\\s*(\\w+)\\s*\\(\\s*([^=]+=[^&\\)]+)?(&[^=]+=[^&\\)]+)*\\s*\\)\\s*\\}";

	/**
	 * The precompiled form locates expressions in resolveExpressions, while dynamicReplace
	 * receives the raw regex string.
	 */
	private static final Pattern EXPRESSION_PATTERN = Pattern.compile(EXPRESSION_REGEX);

	@Required
	public void setRepositoryService(RepositoryService repositoryService) {
		this.repositoryService = repositoryService;
	}

	protected void generateNativeAtomEntryProperties(Comment comment, DocumentMetadata metadata, CommentEntryMetadataCommand cmd) {
		// The fixed urn prefix is followed by the artifact uuid and then the comment id, so each
		// comment of an artifact gets its own id.
		metadata.setId("urn:hp.com:2009:02:systinet:platform:artifact:comments::" + comment.getArtifactUuid() + ":" + comment.getCommentId());

		metadata.setUpdatedOnDate(comment.getCreated());

		String title = comment.getTitle();
		// Root comments keep their title; replies pass it as the argument of the localized
		// reply-title message.
		String resolvedTitle = comment.isRoot() ? title : new L10nPlatformRest("ArtifactCommentsEntryMetadataBuilderImpl.replyTitle").arg(title).toString();
		metadata.setTitle(resolvedTitle);

		String text = comment.getText();
		// ${} syntax handling in comment text
		String humanReadable = resolveExpressions(text, cmd);
		metadata.setSummary(new TextBean(humanReadable, TextBean.HTML, "en"));

		Set<LinkBean> links = generateEntryLinks(comment, cmd);
		metadata.setLinksAsSet(links);

		String xmlBase = cmd.getXmlBase();
		if (xmlBase != null) {
			metadata.setXmlBase(xmlBase);
		}
	}

	private String resolveExpressions(String text, CommentEntryMetadataCommand cmd) {
		final StringReplacement.Replacer replacer = new Expression.ArtifactLinkReplacer() {

			// Resolves one matched expression to an HTML anchor, using its uuid parameter to look
			// up the artifact.
			public String getArtifactLink(Expression expr) {
				String uuidstr = expr.getParameters().get("uuid");
				Uuid uuid = PropertiesUtil.toUuid(uuidstr);
				try {
					ArtifactBase artifactBase = repositoryService.getArtifact(uuid, ArtifactPartSelector.NO_PROPERTIES);
					// Null signals that this expression yields no link.
					if (artifactBase == null) {
						return null;
					}
					// link to user interface
					String artifactHref = cmd.getHrefBuilder().buildUiHref(artifactBase, cmd.getBaseUri(), false);

					// The artifact name is escaped because this anchor is appended to the summary
					// without further escaping.
					return "<a href=\"" + artifactHref + "\">" + StringEscapeUtils.escapeHtml(artifactBase.getName()) + "</a>";
				} catch (AccessControlException ex) {
					// artifact not available to the user, link it by uuid
					String artifactHref = cmd.getHrefBuilder().buildUiHref(uuid, cmd.getBaseUri(), null);
					// Without read access the anchor still points at the uuid-based UI href, and
					// it shows the uuid instead of the name.
					return "<a href=\"" + artifactHref + "\">" + uuid + "</a>";
				} catch (RepositoryException e) {
					// Other repository failures are logged and give no link instead of failing the
					// whole entry.
					log.warn(e);
					return null;
				}

			}
		};
		if (text == null) {
			return StringReplacement.dynamicReplace(text, EXPRESSION_REGEX, replacer);
		}
		// Builds the HTML summary piece by piece: text between matches is escaped so markup typed
		// into the comment stays literal, while generated anchors are kept as markup.
		StringBuilder result = new StringBuilder();
		Matcher matcher = EXPRESSION_PATTERN.matcher(text);
		int last = 0;
		while (matcher.find()) {
			result.append(StringEscapeUtils.escapeHtml(text.substring(last, matcher.start())));
			String expression = matcher.group();
			String resolved = StringReplacement.dynamicReplace(expression, EXPRESSION_REGEX, replacer);
			// A null or unchanged result means the expression was not resolved, so it is shown
			// literally, escaped like the surrounding text.
			if (resolved == null || resolved.equals(expression)) {
				result.append(StringEscapeUtils.escapeHtml(expression));
			} else {
				result.append(resolved);
			}
			last = matcher.end();
		}
		// Escapes the tail after the last match, or the whole text when nothing matched.
		result.append(StringEscapeUtils.escapeHtml(text.substring(last)));
		return result.toString();
	}

	protected Set<LinkBean> generateEntryLinks(Comment comment, CommentEntryMetadataCommand cmd) {
		Set<LinkBean> links = new HashSet<LinkBean>();

		// link to UI
		String artifactHref = cmd.getHrefBuilder().buildUiHref(cmd.getArtifact(), cmd.getBaseUri(), false);
		// Only the segment after the last slash is checked for a query string; e.g.
		// ".../artifact/x?v=1" gives "/x?v=1", so "&" is used, while ".../artifact/x" gets "?".
		boolean hasParams = artifactHref.substring(artifactHref.lastIndexOf("/")).contains("?");
		// Passes artifactTabId=comments and this comment's id as query parameters on the
		// artifact's UI href.
		String commentHref = artifactHref + (hasParams ? "&" : "?") + "artifactTabId=comments" + "&commentId=" + comment.getCommentId();
		LinkBean linkBeanUiRepresentation = new LinkBean("alternate", "text/html", commentHref);
		linkBeanUiRepresentation.setTitle(Messages.getString("ArtifactCommentsEntryMetadataBuilderImpl.uiRepresentation"));
		links.add(linkBeanUiRepresentation);
		return links;
	}

	public DocumentMetadata buildCommentMetadata(Comment comment, CommentEntryMetadataCommand cmd) {
		DocumentMetadata docMeta = new DocumentMetadata();
		generateNativeAtomEntryProperties(comment, docMeta, cmd);
		return docMeta;
	}

}
